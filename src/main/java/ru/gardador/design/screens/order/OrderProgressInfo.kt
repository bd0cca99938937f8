/*
 * Builds the bottom sheet shown while an order is in progress, plus shimmer placeholders and a
 * rotating ring indicator drawn on a Canvas. OrderProgressInfo renders the order passed in and
 * observes shared LiveData holders in SyncProtoRes, AppVars and Variables (cancel permission,
 * status, hint, arrival time), so it recomposes whenever one of them gets a new value. While
 * orderInfo.isLoading is true, the driver block and the route block are swapped for
 * OrderDriverLoader and OrderDriverLoaderBottom. These mirror the real layout with gray blocks the
 * size of text. The measured sheet height is written into AppVars on every layout pass.
 * cancelOrder guards against repeated cancels with a shared flag, requests the loading screen and
 * collects the cancel request's responses inside runThread.
 */
package ru.gardador.design.screens.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.api.data.api.CardData
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.R
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.DialogTopComponent
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.HintOrder
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.openUserDial
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_GRAY_4
import ru.gardador.design.theme.COLOR_RED
import ru.gardador.design.utils.AppMetrics
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.runThread
import ru.gardador.api.utils.modules.ApiUtils
import android.graphics.Matrix
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.valentinilk.shimmer.shimmer
import kotlin.math.PI
import kotlin.math.sin
import androidx.compose.runtime.State
import ru.gardador.design.theme.AndroidTheme

/**
 * Height of the status-badge strip above the white sheet. The badge Box and both empty placeholder
 * Boxes use it, so the strip keeps the same height whether or not a badge is shown.
 */
val ORDER_MINI_TABLE_HEIGHT = 48.dp
/**
 * Height of the driver block as a plain Int. ORDER_TOP_HEIGHT turns it into dp, and both the real
 * driver block and OrderDriverLoader are fixed to that height.
 */
const val ORDER_TOP_HEIGHT_NUM = 120
val ORDER_TOP_HEIGHT = ORDER_TOP_HEIGHT_NUM.dp
/**
 * Badge strip plus driver block plus 16 dp: 48 + 120 + 16 = 184 dp.
 */
val ORDER_INFO_PEEK_HEIGHT = ORDER_TOP_HEIGHT + ORDER_MINI_TABLE_HEIGHT + 16.dp
/**
 * Side of the square driver photo or fallback icon. It is a Double converted with .dp at each use,
 * so 60 dp here.
 */
const val DRIVER_IMAGE_SIZE = 60.0

// Sheet for an order in progress: status badge, driver and car details, route,
// payment, contact actions and order cancelling.
@Composable
fun OrderProgressInfo(orderInfo: OrderFullInfo) {
    val settingUtils = rememberSettingUtils()
    val apiUtils = rememberApiUtils()
    val toast = rememberToastHost()

    val context = LocalContext.current

    // The cancel confirmation dialog is composed only while this holds true. The same holder is
    // handed to the cancel button's action and to each of the dialog's actions.
    val showDialogCancelOrder = remember { mutableStateOf(false) }

    // Read from settings on each recomposition rather than remembered, so a changed support phone
    // appears on the next recomposition. A blank value hides the support row.
    val supportPhone: String = settingUtils.readSetting().supportPhone

    val density = LocalDensity.current
    // Last measured height of the outer Column in dp. It is 0.dp until the first layout pass
    // reports a size.
    val columnHeightDp: MutableState<Dp> = remember { mutableStateOf(0.dp) }

    val driver = orderInfo.driver

    val driverImage: String = driver.personalPhoto

    // observeAsState turns the LiveData into Compose state. Until the LiveData holds a value, the
    // defaults given here apply: cancel hidden, status None, no hint, arrival time 0.
    val canCancel by SyncProtoRes.CAN_CANCEL_ORDER.observeAsState(false)

    val orderStatus by SyncProtoRes.ORDER_STATUS_STRING.observeAsState(OrderStatusString.None)

    val hint by AppVars.instance.HINT_ORDER.observeAsState(HintOrder.None)

    // Last status handled by the LaunchedEffect below. It starts at None and is remembered, so it
    // resets whenever this composable leaves and re-enters composition.
    val savedStatus = remember { mutableStateOf(OrderStatusString.None) }

    val arrivalTime by Variables.instance.arrivalTime.observeAsState(0)

    if (showDialogCancelOrder.value) {
        AlertDialog(
            onDismissRequest = DismissCancelOrderDialog(showDialogCancelOrder),
            confirmButton = {
                TextButton(
                    onClick = CancelOrderAction(orderInfo, toast, apiUtils, showDialogCancelOrder),
                ) {
                    BrandText(text = stringResource(android.R.string.yes))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = HideDialogAction(showDialogCancelOrder),
                ) {
                    BrandText(text = stringResource(android.R.string.no))
                }
            },
            title = {
                BrandText(
                    text = stringResource(android.R.string.dialog_alert_title),
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                BrandText(text = stringResource(R.string.cancel_order))
            },
        )
    }

    // Keyed on orderStatus, so the block runs on the first composition and again on each status
    // change. The equality check skips a run where the status still equals the saved one, e.g. the
    // first run with status None. The metric fires only on a change into WaitingClient: None →
    // WaitingClient logs once, and a repeated WaitingClient emission does not restart the effect.
    LaunchedEffect(orderStatus) {
        if (orderStatus == savedStatus.value) return@LaunchedEffect
        savedStatus.value = orderStatus
        if (orderStatus == OrderStatusString.WaitingClient) AppMetrics.ConfigOrderInfo.driverWaitClient()
    }

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                // Publishes the measured sheet height
                .onGloballyPositioned { coordinates ->
                    val size = coordinates.size
                    // Converts the pixel height with the current density; at density 2.0 a 368 px
                    // column gives 184 dp.
                    val heightDp = with(density) { size.height.toDp() }
                    columnHeightDp.value = heightDp
                    // Written on every layout pass, not only when the height changes, so AppVars
                    // always holds the latest measurement.
                    AppVars.instance.ORDER_INFO_HEIGHT = columnHeightDp.value
                },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The badge appears only when the order id's string form is non-blank and no hint is
        // active. Every other case places an empty Box of the same strip height, so the white
        // sheet below does not jump.
        if (orderInfo.id.toString().isNotBlank()) {
            if (hint == HintOrder.None) {
                Box(
                    modifier = Modifier
                        .height(ORDER_MINI_TABLE_HEIGHT)
                        .padding(bottom = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The pill colour comes from the app's configured status colours. Any status
                    // other than the three listed gets a transparent pill and an empty label,
                    // leaving only blank padding.
                    Box(
                        modifier = Modifier.background(
                            color = when (orderStatus) {
                                OrderStatusString.WaitingDriver -> AppInitializer.info.orderStatusColors.colorDriverWaiting
                                OrderStatusString.WaitingClient -> AppInitializer.info.orderStatusColors.colorClientWaiting
                                OrderStatusString.ClientInCar -> AppInitializer.info.orderStatusColors.colorClientInCar
                                else -> Color.Transparent
                            },
                            shape = CircleShape,
                        ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BrandText(
                            text = when (orderStatus) {
                                OrderStatusString.WaitingDriver -> stringResource(R.string.order_status_wait_driver)
                                OrderStatusString.WaitingClient -> stringResource(R.string.order_status_wait_client)
                                OrderStatusString.ClientInCar -> stringResource(R.string.order_status_progress)
                                else -> ""
                            },
                            modifier = Modifier.padding(
                                start = 14.dp, end = 14.dp, top = 5.dp, bottom = 5.dp,
                            ),
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            } else {
                // Empty strip of badge height while a hint is active.
                Box(
                    modifier = Modifier
                        .height(ORDER_MINI_TABLE_HEIGHT)
                        .padding(bottom = 16.dp),
                )
            }
        } else {
            // Same empty strip when the order id's string form is blank.
            Box(
                modifier = Modifier
                    .height(ORDER_MINI_TABLE_HEIGHT)
                    .padding(bottom = 16.dp),
            )
        }
        // White sheet with only its top corners rounded at 32 dp, drawn under the badge strip.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        Color.White, RoundedCornerShape(
                            topStart = 32.dp,
                            topEnd = 32.dp,
                            bottomStart = 0.dp,
                            bottomEnd = 0.dp,
                        ),
                    )
                    .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // While loading, the whole driver block is replaced by OrderDriverLoader, which keeps
            // the same ORDER_TOP_HEIGHT block.
            if (!orderInfo.isLoading) {
                Spacer(Modifier.height(8.dp))
                DialogTopComponent()
                Spacer(Modifier.height(8.dp))
                // Fixed at ORDER_TOP_HEIGHT so the sheet height does not change whether or not the
                // arrival line is shown.
                Column(
                    modifier = Modifier.height(ORDER_TOP_HEIGHT),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Zero or negative arrival times become null and hide the line. A value such
                    // as 7 is passed both as the plural quantity and as the format argument, so
                    // the plural form for 7 is picked and shows 7.
                    val time = arrivalTime.let { if (it > 0) it else null }
                    if (time != null) {
                        BrandText(
                            pluralStringResource(R.plurals.wait_time_config, time, time),
                            color = Color(0xFF555555),
                            fontWeight = FontWeight.Bold,
                            fontSize = 20,
                        )
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    ) {
                        // A blank photo URL falls back to the built-in Person icon at the same
                        // size. Otherwise coil loads the URL and crops it into the rounded square.
                        if (driverImage.isNotBlank()) {
                            AsyncImage(
                                model = driverImage,
                                contentDescription = "driver image",
                                modifier =
                                    Modifier
                                        .size(DRIVER_IMAGE_SIZE.dp)
                                        // corner radius in percent
                                        .clip(RoundedCornerShape(15)),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            Image(
                                imageVector = Icons.Filled.Person,
                                contentDescription = "driver image",
                                modifier = Modifier.size(DRIVER_IMAGE_SIZE.dp),
                            )
                        }
                        // Takes the width left between photo and car column via weight(1f). Its
                        // two weighted Boxes split its height evenly, which puts the name at the
                        // bottom of the upper half and the rating at the top of the lower half.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier =
                                Modifier
                                    .padding(start = 12.dp)
                                    .weight(1f),
                        ) {
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.BottomStart,
                            ) {
                                BrandText(
                                    text = driver.name,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 18,
                                )
                            }
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.star),
                                        contentDescription = "driver stars",
                                    )
                                    // The rating is shown through toString(), so its exact text
                                    // follows the rating's type.
                                    BrandText(
                                        text = driver.rating.toString(),
                                        color = COLOR_GRAY_3,
                                        fontSize = 16,
                                    )
                                }
                            }
                        }
                        // Car column without weight, sized to its widest text. The unweighted
                        // number Box sits between the two weighted Boxes, and those share the
                        // height left over.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.BottomStart,
                            ) {
                                BrandText(
                                    text = driver.autoName,
                                    fontSize = 16,
                                )
                            }
                            Box(
                                contentAlignment = Alignment.TopStart,
                            ) {
                                BrandText(
                                    text = driver.autoNumber,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16,
                                )
                            }
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                BrandText(
                                    text = driver.autoColor,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 14,
                                )
                            }
                        }
                    }
                }
            } else {
                OrderDriverLoader()
            }

            // Same isLoading check as above, so the route, payment and contact rows switch to
            // OrderDriverLoaderBottom together with the driver block.
            if (!orderInfo.isLoading) {
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A circled "1" marks the pickup point; the destination row uses the blue
                    // rectangle icon instead.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .border(1.dp, COLOR_GRAY_3, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        BrandText(
                            text = "1", color = COLOR_GRAY_3,
                            fontSize = 11,
                        )
                    }

                    Column(
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The pickup address is kept to one line with an ellipsis. The comment
                        // below appears only when it is not blank and has no line limit.
                        BrandText(
                            text = orderInfo.addressFrom.address,
                            fontSize = 15,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        if (orderInfo.addressFrom.comment.isNotBlank()) {
                            BrandText(
                                text = orderInfo.addressFrom.comment,
                                color = Color(0xFF828282),
                                fontSize = 12,
                            )
                        }
                    }
                }
                // Only the last destination is shown; an empty destination list yields an empty
                // title.
                val addressTo = orderInfo.addressTo.lastOrNull()?.address ?: ""
                OrderProgressItem(
                    startIcon = painterResource(R.drawable.blue_rectangle),
                    title = addressTo,
                    subtitle = null,
                    onClick = {
                        if (!orderInfo.changeAddressAvailable) {
                            // Tapping the destination shows this toast only when address changes
                            // are not available. Otherwise the click does nothing here.
                            toast.show(R.string.modify_addresses_not_available)
                        }
                    },
                )

                // Payment row: the icon comes from CardData.getCardIcon for the order's
                // calculation type, and the text is orderInfo.calculation as given.
                Row(
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .padding(horizontal = 16.dp)
                        .background(
                            COLOR_GRAY_4,
                            // corner radius in percent
                            RoundedCornerShape(30f),
                        )
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Spacer(Modifier.width(16.dp))
                    Image(
                        painter = painterResource(
                            CardData.getCardIcon(
                                orderInfo.calculationType,
                            ),
                        ),
                        contentDescription = "calculation type",
                        modifier = Modifier.size(20.dp),
                    )
                    BrandText(
                        text = orderInfo.calculation,
                        modifier = Modifier.padding(start = 16.dp),
                        fontSize = 14,
                    )
                }
                // The order price is passed as the format argument of order_price_info.
                OrderProgressItem(
                    startIcon = painterResource(R.drawable.order_info),
                    title = stringResource(id = R.string.order_info),
                    subtitle = stringResource(id = R.string.order_price_info, orderInfo.price),
                    onClick = CloseOrderSheetAction,
                )
                val number: String = driver.phone
                val additionalNumber: String = driver.addNumber
                // The call row exists only when the driver has a phone number. The extra number
                // changes both the subtitle and the dialed string.
                if (number.isNotBlank()) {
                    // With an extra number, the subtitle comes from the driver_full_phone format
                    // filled with both parts; without one, it is the number alone.
                    val phone = if (additionalNumber.isNotBlank()) {
                        stringResource(
                            id = R.string.driver_full_phone,
                            number,
                            additionalNumber,
                        )
                    } else {
                        number
                    }
                    // The click logs a metric and then dials. With an extra number, the dial
                    // string is number, two commas, extra number, e.g. "123" and "45" give
                    // "123,,45"; commas are the usual dialer pause before further digits.
                    OrderProgressItem(
                        startIcon = painterResource(R.drawable.call),
                        title = stringResource(R.string.call_driver),
                        subtitle = phone,
                        onClick = {
                            AppMetrics.ConfigOrderInfo.callDriver()
                            val dial = if (additionalNumber.isNotBlank()) {
                                "$number,,$additionalNumber"
                            } else {
                                number
                            }
                            context.openUserDial(dial)
                        },
                    )
                }
                // AnimatedVisibility animates the support row in or out when the support phone
                // turns non-blank or blank between recompositions.
                AnimatedVisibility(visible = supportPhone.isNotBlank()) {
                    OrderProgressItem(
                        startIcon = painterResource(R.drawable.call_support),
                        title = stringResource(R.string.call_support),
                        subtitle = supportPhone,
                        onClick = CallSupportAction(context, supportPhone),
                    )
                }
                // The cancel button block is composed only while CAN_CANCEL_ORDER is true. Its
                // action receives showDialogCancelOrder, the same holder that gates the dialog
                // above.
                AnimatedVisibility(visible = canCancel) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                        val label = stringResource(R.string.cancel_order)
                        BrandButton(
                            text = label,
                            onClick = ShowCancelDialogAction(showDialogCancelOrder),
                            modifier = Modifier.fillMaxWidth(),
                            backgroundColor = COLOR_RED,
                        )
                    }
                }
            } else {
                OrderDriverLoaderBottom()
            }
        }
    }
}

// Reading and writing Compose state values used by the order progress screen,
// and cancelling an order while showing the loading screen.

private fun readBoolState(state: MutableState<Boolean>): Boolean {
    // Returns the held Boolean. Reading .value inside composition subscribes the caller to later
    // changes.
    return state.value
}

internal fun writeBoolState(state: MutableState<Boolean>, v: Boolean) {
    // Writing triggers recomposition of readers; e.g. true in showDialogCancelOrder makes
    // OrderProgressInfo compose the dialog.
    state.value = v
}

private fun readDpState(state: MutableState<Dp>): Float {
    // Unwraps the Dp to its raw Float, e.g. 184.dp gives 184f.
    return state.value.value
}

private fun writeDpState(state: MutableState<Dp>, v: Float) {
    // Inverse of readDpState: 184f is stored as 184.dp.
    state.value = v.dp
}

private fun readStatusState(state: MutableState<OrderStatusString>): OrderStatusString {
    // Returns the held status without changing it.
    return state.value
}

internal fun cancelOrder(info: OrderFullInfo, host: ToastHost, utils: ApiUtils) {
    // At most one cancel is started at a time. The shared orderIsCancelling flag is checked and
    // then set, so calls made while it is set return without doing anything.
    if (Variables.getInstance().orderIsCancelling) {
        return
    }
    Variables.getInstance().orderIsCancelling = true

    // The id is sent in its string form. A blank string clears the flag again, so a later attempt
    // can run, and shows a toast instead of calling the API.
    val idef = info.id.toString()
    if (idef.isNotBlank()) {
        // postValue rather than setValue, so the request for the loading screen works from any
        // thread. It is posted before the request starts.
        AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(true)
        runThread {
            // cancelOrder returns a Flow. Each emitted response goes to handleCancelOrderResponse
            // with the toast host, and handleCatchAndCollect collects the Flow. This function
            // leaves orderIsCancelling set once a request has started.
            val result = utils.cancelOrder(idef)
            result.onEach { response -> handleCancelOrderResponse(response, host) }.handleCatchAndCollect()
        }
    } else {
        Variables.getInstance().orderIsCancelling = false
        host.show("Idef is empty")
    }
}

// Shimmering placeholder of the driver block, shown while the driver data is loading.
@Composable
private fun OrderDriverLoader(shimmerBackgroundColor: Color = Color.Gray) {

    // shimmer() is applied to the whole sheet, so every child shimmers, including the handle and
    // the star icon.
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                Color.White,
                RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)
            )
            .padding(bottom = 16.dp)
            .shimmer(),
        horizontalAlignment = Alignment.CenterHorizontally

    ) {

        Spacer(modifier = Modifier.height(8.dp))
        DialogTopComponent()
        Spacer(modifier = Modifier.height(8.dp))

        Column(
            Modifier.height(ORDER_TOP_HEIGHT),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Placeholders use real text in a transparent colour on a gray background, so each
            // gray bar gets the size that text would have at that font size; the text itself never
            // shows. The quantity and argument of 1 only pick one plural form for sizing.
            BrandText(
                text = pluralStringResource(id = R.plurals.wait_time_config, 1,1),
                modifier = Modifier
                    .background(
                        shimmerBackgroundColor
                    ),
                color = Color.Transparent,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Gray square matching the 60 dp driver photo.
                Box(
                    Modifier.size(60.dp)
                        .background(shimmerBackgroundColor)
                )

                // Same two weighted Boxes as the real name-and-rating column, so the bars land
                // where the real text will appear.
                Column(
                    modifier = Modifier
                        .padding(
                            start = 12.dp
                        )
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.BottomStart) {
                        BrandText(
                            text = "driver.name",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.star),
                                contentDescription = "driver stars"
                            )
                            BrandText(
                                text = "5.0",
                                modifier = Modifier
                                    .background(
                                        shimmerBackgroundColor
                                    ),
                                color = Color.Transparent,
                                fontSize = 16.sp
                            )
                        }
                    }
                }

                // Mirrors the real car column: an unweighted number bar between two weighted Boxes
                // for name and colour.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.BottomStart
                    ) {
                        BrandText(
                            text = "autoName",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 16.sp
                        )
                    }
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        BrandText(
                            text = "autoNumber",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        BrandText(
                            text = "autoColor",
                            modifier = Modifier
                                .background(
                                    shimmerBackgroundColor
                                ),
                            color = Color.Transparent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Rotating ring loader: five arcs with fixed lengths and positions plus one short 20° arc.
 * drawCircularLoader draws each of them twice: once through Compose with a radial brush and once
 * on the framework canvas with a sweep gradient. The only moving input is currentRotation.
 */
@Composable
private fun BrandFillingIndicator(
    modifier: Modifier,
    tint: Color = Color.Magenta,
    trackColor: Color = Color.White,
    strokeWidth: Dp = 28.dp,
) {
    // Holds the animation's latest value and feeds it into settings. Writing it each frame
    // recomposes the indicator and redraws it at the new angle.
    var currentRotation by remember { mutableStateOf(0f) }
    val rotation = remember { Animatable(currentRotation) }

    // Launched once. The target is fixed at launch to 0 + 270 = 270, so the value runs linearly
    // from 0 to 270 over 2000 ms and then restarts from 0, i.e. 135° per second.
    LaunchedEffect(Unit) {
        rotation.animateTo(
            targetValue = currentRotation + 270f,
            animationSpec = infiniteRepeatable(
                animation = tween(2000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            )
        ) {
            currentRotation = value
        }
    }

    // start and end here are placeholders; every drawCircularLoader call below replaces them
    // through copy.
    val settings = CircularLoaderSettings(
        start = 0f, end = 0f,
        tint = tint,
        trackColor = trackColor,
        strokeWidth = strokeWidth,
        rotation = currentRotation
    )

    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Arc lengths in degrees, paired by index with start positions given as fractions of a
        // turn; e.g. arc 0 is 48° placed at 0.575 turn.
        val angles = intArrayOf(48, 96, 18, 28, 300)
        val offsets = floatArrayOf(0.575f, 0.64f, 0.81f, 0.815f, 0.18f)

        for (i in 0..4) {
            // Angle in degrees covered by half the stroke width on the ring's centre radius (arc
            // length over radius). E.g. a 200 px tall canvas with a 28 px stroke gives 14 / (100 −
            // 14) ≈ 0.163 rad ≈ 9.33°. It depends only on size and stroke, so it is the same in
            // every pass.
            val widthRoundAngle = (strokeWidth.toPx() / 2) / ((size.height / 2) - (strokeWidth.toPx() / 2)) * (180 / PI)
            val middleOfAngle = angles[i] / 2f + widthRoundAngle
            // The sweep shortens each arc by that cap angle and adds a third of its length times
            // the sine of its shifted midpoint; the third uses integer division, so 28 gives 9.
            // For 48° with 9.33°: middle = 24 + 9.33 = 33.33°, sin ≈ 0.549, so the sweep is 48 −
            // 9.33 + 16 × 0.549 ≈ 47.5°. Because sweep is non-zero, drawCircularLoader places the
            // arc from end = 0.575 + 48/360 ≈ 0.708.
            drawCircularLoader(
                settings.copy(
                    start = offsets[i],
                    end = offsets[i] + (angles[i] / 360f),
                    sweep = angles[i].toFloat() - (widthRoundAngle.toFloat()) + ((angles[i] / 3).toFloat()) * sin(2 * PI * (middleOfAngle / 360f)).toFloat()
                )
            )
        }

        // Sweep stays 0, so this arc starts at half a turn and spans end − start = 20/360 turn,
        // i.e. 20°.
        drawCircularLoader(
            settings.copy(
                start = 0.5f,
                end = 0.5f + (20 / 360f)
            )
        )
    }
}

// TODO Change draw method for alpha shadow between colors
data class CircularLoaderSettings(
    val start: Float,
    val end: Float,
    val sweep: Float = 0f,
    val tint: Color,
    val trackColor: Color,
    val strokeWidth: Dp,
    val rotation: Float
)

/**
 * Draws one arc inset by half the stroke, so the round-capped stroke stays inside the canvas. When
 * sweep is 0, the arc starts at start turns, counted from the top (−90°), and spans (end − start)
 * turns. Otherwise it starts at end turns plus sweep, and sweep sets its length. Example: start
 * 0.5, end 0.5 + 20/360, sweep 0, rotation 0 gives a start of 90° and a sweep of 20°.
 */
fun DrawScope.drawCircularLoader(settings: CircularLoaderSettings) {

    val stroke = Stroke(
        width = settings.strokeWidth.toPx(),
        cap = StrokeCap.Round
    )

    /**
     * Framework sweep gradient from tint to track colour, centred at the canvas origin (0, 0) and
     * turned 110° about that origin by its local matrix. Only the framework-drawn arc below uses
     * it.
     */
    val gradient = android.graphics.SweepGradient(
        0f,
        0f,
        settings.tint.toArgb(),
        settings.trackColor.toArgb()
    )
    gradient.setLocalMatrix(Matrix().apply { setRotate(110f, 0f, 0f) })
    /**
     * mod(360f) keeps the angle within [0, 360), even for negative sums. Trace for arc 0 with end
     * ≈ 0.708 and sweep ≈ 47.5: 255 − 90 + 0 + 47.5 = 212.5°.
     */
    val startAngle =
        (360f * (if (settings.sweep == 0f) settings.start else settings.end) - 90 + settings.rotation + settings.sweep).mod(360f)

    /**
     * For an explicit sweep, the local value is negated to −47.5 in the trace. The Compose arc
     * negates it again and runs +47.5° from startAngle, while the framework arc runs −47.5°. For
     * sweep 0, both use 360 × (end − start).
     */
    val sweep = if (settings.sweep == 0f) 360f * (settings.end - settings.start) else -settings.sweep

    /**
     * Compose arc with the animated rotation built into startAngle; the radial brush switches from
     * tint to track colour between 16.6% and 17% of its radius.
     */
    drawArc(
        brush = androidx.compose.ui.graphics.Brush.radialGradient(
            0.166f to settings.tint,
            0.17f to settings.trackColor
        ),
        startAngle = startAngle,
        sweepAngle = if (settings.sweep == 0f) sweep else -sweep,
        useCenter = false,
        style = stroke,
        size = Size(
            size.width - settings.strokeWidth.toPx(),
            size.height - settings.strokeWidth.toPx()
        ),
        topLeft = Offset(x = settings.strokeWidth.toPx() / 2, y = settings.strokeWidth.toPx() / 2)
    )
    /**
     * Rotates the framework canvas by startAngle − rotation around the canvas centre and then
     * draws from 0° with the signed sweep. Since the angles agree modulo 360, this arc ignores the
     * animated rotation. save and restore keep the rotation out of later drawing.
     */
    drawIntoCanvas {
        val paint = Paint().apply {
            shader = gradient
            style = PaintingStyle.Stroke
            strokeWidth = settings.strokeWidth.toPx()
            strokeCap = StrokeCap.Round
            color = settings.tint
        }.asFrameworkPaint()

        it.nativeCanvas.save()
        it.nativeCanvas.concat(
            Matrix().apply {
                setRotate(
                    startAngle - settings.rotation,
                    it.nativeCanvas.width / 2f,
                    it.nativeCanvas.height / 2f
                )
            }
        )

        it.nativeCanvas.drawArc(
            (settings.strokeWidth.toPx() / 2f),
            (settings.strokeWidth.toPx() / 2f),
            (it.nativeCanvas.width - (settings.strokeWidth.toPx() / 2f)),
            (it.nativeCanvas.height - (settings.strokeWidth.toPx() / 2f)),
            0f,
            sweep,
            false,
            paint
        )
        it.nativeCanvas.restore()
    }
}

/**
 * Preview of the ring indicator with the brand colour as tint and a white track at a 28 dp stroke.
 */
@Preview
@Composable
fun OrderDriverLoaderPreviw() {
    BrandFillingIndicator(
        modifier = Modifier,
        tint = AppInitializer.brandColor,
        trackColor = Color.White,
        strokeWidth = 28.dp,
    )
}

// Shimmer placeholder for the bottom block of the order progress info.
@Composable
private fun OrderDriverLoaderBottom(
    shimmerBackgroundColor: Color = Color.Gray,
) {
    // No shimmer on the Column itself. Only the address column and the calculation box shimmer, so
    // the "1" circle, the payment icon and the row backgrounds stay still.
    Column {
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(1.dp, COLOR_GRAY_3, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                BrandText(
                    text = "1",
                    color = COLOR_GRAY_3,
                    textSize = 11
                )

            }

            Column(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .weight(1f)
                    .shimmer(),
            ) {
                // Transparent placeholder text sized like a one-line pickup address; only its gray
                // background shows.
                BrandText(
                    text = "addressFrom.address",
                    color = Color.Transparent,
                    textSize = 15,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.background(shimmerBackgroundColor)
                )
                BrandText(
                    text = "comment",
                    color = Color.Transparent,
                    textSize = 12,
                    modifier = Modifier.background(shimmerBackgroundColor)
                )
            }
        }

        OrderProgressItemShimmer(
            title = "lastOrNull()?.address",
            subtitle = null,
            startIcon = painterResource(id = R.drawable.blue_rectangle),
            shimmerBackgroundColor = shimmerBackgroundColor,
        )

        Row(
            modifier = Modifier
                .heightIn(48.dp)
                .padding(horizontal = 16.dp)
                .background(COLOR_GRAY_4, RoundedCornerShape(30f))
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Spacer(modifier = Modifier.width(16.dp))

            // Uses the icon that getCardIcon returns for an empty calculation type.
            val resId = CardData.getCardIcon("")
            Image(
                painter = painterResource(resId),
                contentDescription = "calculation type",
                modifier = Modifier.size(20.dp),
            )
            Box(modifier = Modifier.shimmer(), contentAlignment = Alignment.TopStart) {
                BrandText(
                    text = "calculation",
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .background(shimmerBackgroundColor),
                    color = Color.Transparent,
                    textSize = 14
                )
            }
        }
        // Uses the real title and the price format with a fixed 15 in place of the order price.
        OrderProgressItemShimmer(
            title = stringResource(R.string.order_info),
            subtitle = stringResource(R.string.order_price_info, 15),
            startIcon = painterResource(id = R.drawable.order_info),
            shimmerBackgroundColor = shimmerBackgroundColor,
        )
    }
}

// A preview composable and small helpers that read and write the state used by the order progress screen.

@Composable
private fun OrderProgressInfoPreview() {
    // Renders the full sheet with OrderFullInfo.DEBUG inside the app theme.
    AndroidTheme {
        OrderProgressInfo(orderInfo = OrderFullInfo.DEBUG)
    }
}

private fun State<Boolean>.readState(): Boolean {
    // Returns the current value. These overloads differ only in the state's value type.
    return this.value
}

private fun State<OrderStatusString>.readState(): OrderStatusString {
    return this.value
}

private fun State<HintOrder>.readState(): HintOrder {
    return this.value
}

private fun MutableState<OrderStatusString>.setValue(value : OrderStatusString) {
    // Stores the given status directly through value.
    this.value = value
}

private fun State<Int>.readState(): Int {
    // Returns the current Int, e.g. an arrival time as observed.
    return this.value
}
