/*
 * Shows the post-trip rating dialog and sends the chosen star rating for the current order. On
 * first composition it clears the map markers, waits, then fetches full order info. It stores the
 * result in the shared Variables order and fills in the local price. The UI reads that shared
 * order for the driver block and the order id, and keeps the rating, loading flag and price as
 * local state. Submitting the rating updates the shared map, position and bottom-sheet singletons
 * in a fixed order, then closes the sheet and reloads search data.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarConfig
import com.gowtham.ratingbar.RatingBarStyle
import com.valentinilk.shimmer.shimmer
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialogImpl
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.zeroClick

@Composable
fun OrderRate() {
    // Starts at five stars and is stored as a float because RatingBar reports floats; it is
    // rounded only when picking which per-star metric to log.
    val rating = remember {
        mutableFloatStateOf(5f)
    }
    // Blocks double submits: set on the first tap and cleared only on a failed response or a blank
    // order id, so after success the button stays in its loading state while the sheet closes.
    val isLoading = remember {
        mutableStateOf(false)
    }
    val coroutineHost = rememberCoroutineHost()
    val apiUtils = rememberApiUtils()
    val toastHost = rememberToastHost()
    // An empty price means the order info has not arrived yet; the layout shows a shimmer
    // placeholder until this becomes non-blank.
    val price = remember { mutableStateOf("") }
    // Keyed on Unit, so it runs once when the dialog enters composition and is cancelled when it
    // leaves, which also stops the fetch collection.
    LaunchedEffect(Unit) {
        AppMetrics.OrderRate.onOpen()
        // Clears the target point and both driver points and asks the map to clear, so no trip
        // markers stay visible behind the rating dialog.
        MapSaves.getInstance().TARGET_POINT.postValue(null)
        MapSaves.getInstance().MUST_CLEAR_MAP.postValue(true)
        MapSaves.getInstance().NEW_DRIVER_POINT.postValue(null)
        MapSaves.getInstance().OLD_DRIVER_POINT.postValue(null)
        // The fetch starts only after this 1500 ms pause, so the price shimmer is visible for at
        // least that long.
        delay(1500)
        val bundleSyncData = SyncProtoRes.bundleSyncData
        // Without synced bundle data the request is still sent, with an empty id; a missing result
        // is then covered by the cached-order fallback.
        val orderId = bundleSyncData?.orderId ?: ""
        apiUtils.getOrderFullInfo(orderId)
            .onEach {
                // Fall back to the cached order when the response has no result
                val result: OrderFullInfo = it.result
                    ?: Variables.getInstance().currentOrderData
                // Writing the result back keeps the shared order current, so the driver block and
                // the submit step read the same order as the price.
                Variables.getInstance().currentOrderData = result
                price.value = result.price
            }.handleCatchAndCollect()
    }
    BaseDialogImpl {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .zeroClick()
        ) {
            Spacer(modifier = Modifier.height(36.dp))
            // The driver block appears only when the cached order has a driver; in Compose preview
            // or inspection mode a placeholder icon takes its place.
            if (!Variables.getInstance().currentOrderData.driverIsNull()) {
                Box(contentAlignment = Alignment.TopStart, modifier = Modifier.padding(top = 16.dp)) {
                    val personalPhoto = Variables.getInstance().currentOrderData.driver.personalPhoto
                    // A blank photo URL falls back to the stock person icon, sized the same: a
                    // quarter of the width and square.
                    if (personalPhoto.isNotBlank()) {
                        AsyncImage(
                            model = personalPhoto,
                            contentDescription = "driver image",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth(0.25f)
                                .aspectRatio(1f)
                                .clip(CircleShape)
                        )
                    } else {
                        Image(imageVector = Icons.Filled.Person, contentDescription = "driver image", modifier = Modifier.fillMaxWidth(0.25f).aspectRatio(1f))
                    }
                }
                BrandText(text = stringResource(id = R.string.your_driver), modifier = Modifier.padding(top = 16.dp), fontSize = 14)
                BrandText(text = Variables.getInstance().currentOrderData.driver.name, modifier = Modifier.padding(top = 8.dp), fontSize = 24, fontWeight = FontWeight.Bold)
            } else if (LocalInspectionMode.current) {
                Image(imageVector = Icons.Filled.Person, contentDescription = "driver image", modifier = Modifier
                    .fillMaxWidth(0.25f)
                    .aspectRatio(1f))
            }
            // Shows the price once it is loaded; until then an 80 by 20 dp gray shimmer box keeps
            // roughly the same space.
            if (price.value.isNotBlank()) {
                BrandText(text = stringResource(id = R.string.order_price, price.value), modifier = Modifier.padding(top = 24.dp), fontSize = 16, fontWeight = FontWeight.Bold)
            } else {
                Spacer(modifier = Modifier.height(24.dp))
                Box(modifier = Modifier.size(80.dp, 20.dp).shimmer().background(Color.Gray))
            }
            BrandText(text = stringResource(id = R.string.rate_order_subtitle), modifier = Modifier.padding(top = 4.dp))
            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 16.dp)) {
                val config = RatingBarConfig()
                    .size(56.dp)
                    .inactiveColor(Color(0xFFC0C0C0))
                    .activeColor(AppInitializer.brandColor)
                    .style(RatingBarStyle.HighLighted)
                RatingBar(
                    value = rating.floatValue,
                    config = config,
                    onValueChange = {
                        // At least one star must stay selected
                        if (it >= 1) {
                            rating.floatValue = it
                        }
                    },
                    onRatingChanged = {}
                )
            }
            Box(contentAlignment = Alignment.Center, modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clickable {
                    // Opens the mini order-data sheet and records OrderWaitRate as the back-stack
                    // entry, so leaving that sheet can lead back to this rating step.
                    SyncProtoRes
                        .CURRENT_SHEET_STATE
                        .postValue(BottomSheetEnums.OrderMiniData)
                    SyncProtoRes
                        .BACK_STACK
                        .postValue(BottomSheetEnums.OrderWaitRate)
                }) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp)) {
                    Image(painter = painterResource(id = R.drawable.order_info), contentDescription = "order info", modifier = Modifier.size(24.dp))
                    BrandText(text = stringResource(id = R.string.order_info), modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f), fontSize = 16)
                    Image(
                        painter = painterResource(id = R.drawable.arrow),
                        contentDescription = "order info",
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
            Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 24.dp)
                .fillMaxWidth()) {
                // The tap handler first logs metrics and moves the map to the user position on the
                // UI thread, then sends the rating in a coroutine.
                BrandButton(
                    text = stringResource(id = R.string.submit),
                    onClick = {
                        if (isLoading.value) return@BrandButton
                        isLoading.value = true
                        AppMetrics.OrderRate.onRate()
                        when (rating.floatValue.roundToInt()) {
                            // The per-star event uses the rounded rating, and roundToInt rounds
                            // halves up, so 4.5 logs onRate5 and 3.4 logs onRate3; only values
                            // from 1 to 5 log a per-star event.
                            1 -> AppMetrics.OrderRate.onRate1()
                            2 -> AppMetrics.OrderRate.onRate2()
                            3 -> AppMetrics.OrderRate.onRate3()
                            4 -> AppMetrics.OrderRate.onRate4()
                            5 -> AppMetrics.OrderRate.onRate5()
                        }
                        MapSaves
                            .getInstance()
                            .MAP_FAST_MOVE_GEO_POINT
                            .postValue(ApiVariables.userPosition)
                        coroutineHost.launch {
                            // Reads the id from the shared order, which the initial fetch may have
                            // refreshed; a blank id skips the request and only re-enables the
                            // button.
                            val orderId = Variables.getInstance().currentOrderData.id.toString()
                            if (orderId.isNotBlank()) {
                                apiUtils.rateOrder(orderId, rating.floatValue)
                                    .onEach {
                                        // On failure the error is shown as a toast and the button
                                        // is re-enabled; returning here skips the success steps
                                        // for this emission.
                                        if (!it.isSuccess) {
                                            toastHost.show(it.getErrorMessage())
                                            isLoading.value = false
                                            return@onEach
                                        }
                                        // On success the user position is restored from its bundle
                                        // copy and published, and position changes are allowed
                                        // again before the sheet closes.
                                        ApiVariables.userPosition = ApiVariables.bundleUserPosition
                                        MapSaves.getInstance().CURRENT_USER_POSITION.postValue(ApiVariables.userPosition)
                                        MapSaves.getInstance().CAN_CHANGE_POSITION.postValue(true)
                                        // These delays run inside onEach, so the collection is
                                        // suspended through them: 300 ms before the sheet closes,
                                        // then 800 ms more before search data reloads.
                                        delay(300)
                                        SyncProtoRes
                                            .CURRENT_SHEET_STATE
                                            .postValue(BottomSheetEnums.None)
                                        // The saved sheet category is reset along with the live
                                        // sheet state, so restoring the saved category does not
                                        // reopen the rating sheet.
                                        Variables.getInstance().savedCurrentSheetCategory = BottomSheetEnums.None
                                        delay(800)
                                        // Reloads search data from cache when a SearchModel
                                        // instance exists; the safe call skips the reload when it
                                        // is null.
                                        SearchModel.INSTANCE?.loadFromCache(true)
                                    }.handleCatchAndCollect()
                            } else {
                                isLoading.value = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = isLoading.value
                )
            }
        }
    }
}

/**
 * Renders the dialog inside the app theme for the IDE preview, where LocalInspectionMode is true.
 */
@Preview
@Composable
fun OrderRatePreview() {
    AndroidTheme {
        OrderRate()
    }
}
