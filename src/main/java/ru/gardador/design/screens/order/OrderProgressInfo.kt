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

val ORDER_MINI_TABLE_HEIGHT = 48.dp
const val ORDER_TOP_HEIGHT_NUM = 120
val ORDER_TOP_HEIGHT = ORDER_TOP_HEIGHT_NUM.dp
/**
 * Collapsed sheet height: 120 dp top block + 48 dp badge row + 16 dp = 184 dp. It matches the
 * fixed heights used below, so changing either constant changes the peek.
 */
val ORDER_INFO_PEEK_HEIGHT = ORDER_TOP_HEIGHT + ORDER_MINI_TABLE_HEIGHT + 16.dp
/**
 * A Double, so .dp gives 60 dp for both the photo and the fallback icon.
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

    // Created with remember, not rememberSaveable, so an open dialog is lost when the sheet leaves
    // composition.
    val showDialogCancelOrder = remember { mutableStateOf(false) }

    // Read on each recomposition. A blank value hides the support row below.
    val supportPhone: String = settingUtils.readSetting().supportPhone

    val density = LocalDensity.current
    // Reads 0 dp until the first layout pass fills it in.
    val columnHeightDp: MutableState<Dp> = remember { mutableStateOf(0.dp) }

    val driver = orderInfo.driver

    val driverImage: String = driver.personalPhoto

    // Cancelling stays hidden until the LiveData emits true.
    val canCancel by SyncProtoRes.CAN_CANCEL_ORDER.observeAsState(false)

    // Until a status arrives, None leaves the badge empty and transparent.
    val orderStatus by SyncProtoRes.ORDER_STATUS_STRING.observeAsState(OrderStatusString.None)

    val hint by AppVars.instance.HINT_ORDER.observeAsState(HintOrder.None)

    val savedStatus = remember { mutableStateOf(OrderStatusString.None) }

    // The default 0 keeps the wait-time line hidden until a real value arrives.
    val arrivalTime by Variables.instance.arrivalTime.observeAsState(0)

    if (showDialogCancelOrder.value) {
        AlertDialog(
            onDismissRequest = { showDialogCancelOrder.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialogCancelOrder.value = false
                        apiUtils.cancelOrder(orderInfo, toast)
                    },
                ) {
                    // Platform yes/no strings, so they follow the device language.
                    BrandText(text = stringResource(android.R.string.yes))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialogCancelOrder.value = false },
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

    // Keyed on the status, so it reruns only when the status changes. The comparison with
    // savedStatus stops the WaitingClient metric from firing twice for the same status. Because
    // savedStatus starts at None, an initial None status logs nothing.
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
                    val heightDp = with(density) { size.height.toDp() }
                    columnHeightDp.value = heightDp
                    AppVars.instance.ORDER_INFO_HEIGHT = columnHeightDp.value
                },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Every branch of this check gives the badge row the same 48 dp height, so the sheet does
        // not jump when the badge appears or disappears. Padding only moves the badge inside that
        // height.
        if (orderInfo.id.toString().isNotBlank()) {
            if (hint == HintOrder.None) {
                Box(
                    modifier = Modifier
                        .height(ORDER_MINI_TABLE_HEIGHT)
                        .padding(bottom = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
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
                Box(
                    modifier = Modifier
                        .height(ORDER_MINI_TABLE_HEIGHT)
                        .padding(bottom = 16.dp),
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .height(ORDER_MINI_TABLE_HEIGHT)
                    .padding(bottom = 16.dp),
            )
        }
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
            // While loading, both halves of the sheet are replaced by their loaders, so the driver
            // block and the actions never show partly.
            if (!orderInfo.isLoading) {
                Spacer(Modifier.height(8.dp))
                DialogTopComponent()
                Spacer(Modifier.height(8.dp))
                // A fixed height keeps the top block at 120 dp whatever the wait-time line and
                // driver rows measure. That keeps ORDER_INFO_PEEK_HEIGHT accurate.
                Column(
                    modifier = Modifier.height(ORDER_TOP_HEIGHT),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Zero or negative arrival time hides the line. The first argument picks the
                    // plural form and the second fills the number.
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
                        // A blank photo URL falls back to the Person icon at the same 60 dp, so
                        // the layout does not shift.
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
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier =
                                Modifier
                                    .padding(start = 12.dp)
                                    .weight(1f),
                        ) {
                            // The name box is bottom-aligned and the rating box top-aligned, each
                            // with weight 1. The two meet at the vertical middle of the row.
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
                                    BrandText(
                                        text = driver.rating.toString(),
                                        color = COLOR_GRAY_3,
                                        fontSize = 16,
                                    )
                                }
                            }
                        }
                        // The car name and colour boxes take weight, but the plate box does not.
                        // The plate therefore keeps its natural height between them.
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

            if (!orderInfo.isLoading) {
                Spacer(Modifier.height(4.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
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
                // Only the last destination is shown. An empty list shows blank text.
                val addressTo = orderInfo.addressTo.lastOrNull()?.address ?: ""
                OrderProgressItem(
                    image = painterResource(R.drawable.blue_rectangle),
                    text = addressTo,
                    onClick = {
                        if (!orderInfo.changeAddressAvailable) {
                            toast.show(R.string.modify_addresses_not_available)
                        }
                    },
                )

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
                OrderProgressItem(
                    image = painterResource(R.drawable.order_info),
                    text = stringResource(id = R.string.order_info),
                    subText = stringResource(id = R.string.order_price_info, orderInfo.price),
                    onClick = { },
                )
                val number: String = driver.phone
                val additionalNumber: String = driver.addNumber
                // No driver phone means no call row. The extension is only added when the main
                // number exists.
                if (number.isNotBlank()) {
                    val phone = if (additionalNumber.isNotBlank()) {
                        stringResource(
                            id = R.string.driver_full_phone,
                            number,
                            additionalNumber,
                        )
                    } else {
                        number
                    }
                    OrderProgressItem(
                        image = painterResource(R.drawable.call),
                        text = stringResource(R.string.call_driver),
                        subText = phone,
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
                // Animated, so the row slides in if the settings later provide a phone.
                AnimatedVisibility(visible = supportPhone.isNotBlank()) {
                    OrderProgressItem(
                        image = painterResource(R.drawable.call_support),
                        text = stringResource(R.string.call_support),
                        subText = supportPhone,
                        onClick = { context.openUserDial(supportPhone) },
                    )
                }
                // Animated so the button eases in and out as the server allows or forbids
                // cancelling.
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
                            onClick = { showDialogCancelOrder.value = true },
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
