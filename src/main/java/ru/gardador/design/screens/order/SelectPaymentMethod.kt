/*
 * Shows a payment-method picker as a scrollable dialog and writes the chosen method into the
 * shared Variables singleton. The list starts from client options already held in Variables, then
 * loadItems replaces them with options fetched through ApiUtils and also stores them in Variables
 * and the cache. Tapping a card updates the selection, may clear the saved price estimate and
 * time, and posts ConfigOrder as the next sheet state. A cashback row is toggled by
 * canShowCashback from the selected method id and the observed cashback score.
 */
package ru.gardador.design.screens.order

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.CardDrawer
import ru.gardador.design.components.banners.SubscribeAdBannerPayment
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCacheUtils
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.Colors
import ru.gardador.design.theme.ImagePainter
import ru.gardador.design.utils.AppMetrics

@Composable
fun SelectPaymentMethod() {
    // Read on each recomposition, not remembered; it marks the selected card and is the default
    // method for the cashback check, while loadItems keeps the value it was given when launched.
    val lastCalculation = Variables.instance.selectedPaymentMethod
    val cashbackScore = Variables.instance.cashbackScore.observeAsState(0)
    val apiUtils = rememberApiUtils()
    val cacheUtils = rememberCacheUtils()
    // Starts from ClientOptions.DEFAULT so the list can draw before the cached or fetched options
    // arrive.
    val optionsBundle = remember { mutableStateOf(ClientOptions.DEFAULT) }
    val scope = rememberCoroutineScope()
    val canShowCashback = remember { mutableStateOf(false) }
    val blocked = SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())

    // Keyed on canShowDialog, so the effect restarts each time that flag changes, such as when the
    // level 5 dialog closes.
    LaunchedEffect(blocked.value.canShowDialog) {
        // Items are not reloaded while the level 5 dialog is shown
        if (blocked.value.canShowDialog) return@LaunchedEffect

        loadItems(apiUtils, cacheUtils, optionsBundle, lastCalculation, scope, cashbackScore, canShowCashback)
    }

    LaunchedEffect(Unit) {
        Variables.instance.urlToOpen = apiUtils.paymentUrl

        // Cached options are shown at once; loadItems overwrites them when a response carries a
        // result.
        optionsBundle.value = Variables.instance.clientOptions

        canShowCashback(lastCalculation, scope, cashbackScore, canShowCashback)

        loadItems(apiUtils, cacheUtils, optionsBundle, lastCalculation, scope, cashbackScore, canShowCashback)
    }

    // A blank subscription name is read below as no active subscription.
    val subscribeInfo = AppVars.instance.subscribeInfoState.observeAsState(SubscribeInfo())

    // The dialog takes 65% of the available height, with no title or buttons and zero padding; the
    // content lambda adds the list items.
    BaseDialog(
        modifier = Modifier.fillMaxHeight(0.65f),
        title = "",
        mainBtns = {},
        paddingTop = 0.dp,
        paddingBottom = 0.dp,
        paddingEnd = 0.dp,
        paddingStart = 0.dp,
        scrollable = true
    ) {
        item {
            Text(
                text = stringResource(R.string.payment_method__text),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Colors.TextGray,
                modifier = Modifier.padding(start = 32.dp, end = 32.dp, top = 8.dp, bottom = 16.dp)
            )
        }

        // A new card is added on its web page inside the sheet.
        item(content = { SelectPaymentMethodLambdas.lambda_1() })

        // The subscription banner appears only while no subscription is active.
        if (subscribeInfo.value.name.isBlank()) {
            item {
                // The banner opens the subscription page itself.
                SubscribeAdBannerPayment(onClick = { AppMetrics.PaymentMethodsMenu.onClickBanner() })
            }
        }

        // The item is always added; only its content expands and shrinks vertically as
        // canShowCashback changes.
        item {
            AnimatedVisibility(
                visible = canShowCashback.value,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 16.dp, end = 16.dp)
                ) {
                    Text(
                        text = stringResource(R.string.cashback_in_use),
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp,
                        color = Colors.TextGray,
                        maxLines = 2
                    )

                    Icon(
                        painter = ImagePainter.cashback,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .size(width = 30.dp, height = 30.dp),
                        tint = Colors.SelectedBtnDark
                    )
                }
            }
        }

        // Recomputed on each recomposition, so a new optionsBundle value rebuilds the card list.
        val items = optionsBundle.value.toCardDataList()

        items(items.size) { position ->
            val data = items[position]
            CardDrawer(data, lastCalculation, {}) {
                // Switching to another method drops the saved price estimate and chosen time;
                // tapping the current method keeps them.
                if (Variables.instance.selectedPaymentMethod != data.id) {
                    Variables.instance.savedEstimationPrice = null
                    Variables.instance.SELECTED_TIME_WHEN = null
                }

                // The tapped id is passed explicitly, because lastCalculation still holds the
                // previous selection until the next recomposition.
                canShowCashback(lastCalculation, scope, cashbackScore, canShowCashback, data.id)

                // Metrics are picked by id shape: exactly "1" is cash, prefix "3_" is card, prefix
                // "5_" is corporate; any other id logs nothing.
                if (data.id == "1") AppMetrics.ConfigOrderInfo.onSelectPaymentCash()

                if (data.id.startsWith("3_")) AppMetrics.ConfigOrderInfo.onSelectPaymentCard()

                if (data.id.startsWith("5_")) AppMetrics.ConfigOrderInfo.onSelectPaymentCorp()

                // The selection is stored before the sheet change is posted; LiveData postValue
                // hands the value to the main thread asynchronously.
                Variables.instance.selectedPaymentMethod = data.id
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
            }
        }
    }
}

// Cashback is offered only for card payments ("3_" ids) with a positive score
private fun canShowCashback(
    lastCalculation: String,
    scope: CoroutineScope,
    cashbackScore: State<Int>,
    canShowCashback: MutableState<Boolean>,
    paymentMethod: String = lastCalculation
) {
    // The state is set in a coroutine launched in the composition scope, not inline. Example:
    // "3_7" with score 2 gives true; "3_7" with score 0, or "1" with any score, gives false.
    scope.launch {
        canShowCashback.value = paymentMethod.startsWith("3_") && cashbackScore.value >= 1
    }
}

/**
 * Switches to the IO dispatcher and suspends until the options flow is fully collected; each
 * response is handled in order.
 */
private suspend fun loadItems(
    apiUtils: ApiUtils,
    cacheUtils: CacheUtils,
    optionsBundle: MutableState<ClientOptions>,
    lastCalculation: String,
    scope: CoroutineScope,
    cashbackScore: State<Int>,
    canShowCashback: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
    apiUtils.getClientOptions()
        .onEach { response ->
            val bundle = response.result ?: return@onEach
            // Saving to Variables and the cache lets the next entry into this screen start from
            // these options.
            Variables.instance.clientOptions = bundle
            cacheUtils.writeClientOptions(bundle)
            optionsBundle.value = bundle
            // Rechecks cashback with the method passed at launch, not with a later tap.
            canShowCashback(lastCalculation, scope, cashbackScore, canShowCashback)
        }
        .handleCatchAndCollect()
}
