/*
 * Builds the order-setup bottom sheet (route, tariff cards with prices, payment method and order
 * button) and sends the order. Most state lives in the shared singletons Variables, AppVars,
 * SyncProtoRes and MapSaves, and local Compose state mirrors it for drawing. Navigation to other
 * sheets is done by posting a BottomSheetEnums value to SyncProtoRes.CURRENT_SHEET_STATE. Prices
 * reload through updatePrice on resume or on mustUpdatePrice, and through the effect keyed on the
 * dialog-level flags, which first restores a saved draft and fills the comment, payment and
 * address text, then calls loadCars. createOrder guards against a second concurrent request and
 * streams the API result into handleCreateOrderResult.
 */
package ru.gardador.design.screens.order

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.api.CardData
import ru.gardador.api.data.api.PriceData
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.data.api.order.OrderDataImpl
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.R
import ru.gardador.design.getFormattedAddress
import ru.gardador.design.components.AlertDialog as DesignAlertDialog
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.order.OrderPaymentInfo
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.config.CacheConfig
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCacheUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.extensions.rememberWorkUtils
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_LIGHT_GRAY
import ru.gardador.design.utils.AppMetrics
import ru.gardador.design.utils.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToLong

/**
 * Skips the reload while dialog level 2 or 5 can show. Otherwise it clears the saved estimation
 * price and starts loadCars in a coroutine of scope, so the caller returns at once. Both the
 * resume observer and the mustUpdatePrice effect come through here.
 */
private fun updatePrice(scope: CoroutineScope, dialog2: State<DialogLevelInfo>, dialog5: State<DialogLevelInfo>, prices: SnapshotStateList<PriceData>, runtimeText: MutableState<String>, isLoading: MutableState<Boolean>, context: Context, requestIsSend: MutableState<Boolean>) {
    if (!dialog2.value.canShowDialog && !dialog5.value.canShowDialog) scope.launch { Variables.instance.savedEstimationPrice = null; loadCars(prices, runtimeText, isLoading, context, requestIsSend) }
}

/**
 * Writes the current order as a draft through writeSavedOrder, but does nothing when cached orders
 * are off in CacheConfig or while SAVED_ORDER_DATA_RESTORED is true. The sheet effect sets that
 * flag in the same pass that restores a draft, so the restored draft is not overwritten right
 * after it is read.
 */
private fun saveData(utils: CacheUtils) {
    if (!CacheConfig.get().useCachedOrder) return
    if (AppVars.instance.SAVED_ORDER_DATA_RESTORED) return
    utils.writeSavedOrder(createOrderData())
}

/**
 * Sends the order built by createOrderData to the API and passes each emitted result to
 * handleCreateOrderResult; failures go to CreateOrderErrorHandler, which receives
 * orderIsCreatingInProgress. useAggregators is stored in SyncProtoRes.SHOW_DIALOG_AGGREGATORS
 * before the request and is also passed on with the result.
 */
internal fun createOrder(
    coroutineHost: CoroutineHost,
    orderCreateIsLoading: State<Boolean>,
    orderIsCreatingInProgress: MutableState<Boolean>,
    settingUtils: SettingUtils,
    apiUtils: ApiUtils,
    cacheUtils: CacheUtils,
    toastHost: ToastHost,
    showDialogOrderIsPlanned: MutableState<Boolean>,
    useAggregators: Boolean
) {
    // orderCreateIsLoading mirrors a LiveData written with postValue, so it lags behind the calls
    // below. The local orderIsCreatingInProgress state is set synchronously and is the guard that
    // holds within the same frame.
    if (orderCreateIsLoading.value) return
    Variables.instance.orderCreateIsLoading.postValue(true)
    // Ignore repeated requests while an order is already being created
    if (orderIsCreatingInProgress.value) return
    orderIsCreatingInProgress.value = true
    AppMetrics.ConfigOrderInfo.onClickSelectCar()
    Variables.instance.orderCreateIsLoading.postValue(true)
    // Inside the coroutine, the pickup comment is stored through addComment and the chosen class
    // is recorded in SELECTED_ORDER_TYPE, both taken from the same data object that is then sent.
    coroutineHost.launch {
        SyncProtoRes.SHOW_DIALOG_AGGREGATORS = useAggregators
        val data = createOrderData()
        settingUtils.addComment(data.addressFrom.comment)
        Variables.instance.SELECTED_ORDER_TYPE = data.options.classAuto
        apiUtils.createOrder(OrderDataImpl(data)).onEach {
            handleCreateOrderResult(it, cacheUtils, useAggregators, data, toastHost, showDialogOrderIsPlanned, orderIsCreatingInProgress)
        }.handleCatchAndCollect(CreateOrderErrorHandler(orderIsCreatingInProgress))
    }
}

val DEFAULT_HEIGHT = 64.dp
/**
 * Root of the order sheet: keeps the local state the items below draw from, reacts to the shared
 * LiveData flags, and sets the sheet's maximum height and the map's bottom margin.
 */
@Composable
fun ConfigOrderInfo(){
    val apiUtils = rememberApiUtils()
    val workUtils = rememberWorkUtils()
    val toastHost = rememberToastHost()

    val runtimeText = remember { mutableStateOf("") }

    val prices = remember { mutableStateListOf<PriceData>() }
    val isLoading = remember { mutableStateOf(true) }
    val requestIsSend = remember { mutableStateOf(false) }
    val showDialogOrderIsPlanned = remember { mutableStateOf(false) }
    val addressToStr = remember { mutableStateOf("") }
    val isPreview = LocalInspectionMode.current
    val showDialogCancelOrder = remember { mutableStateOf(false) }

    val optionsBundle = remember { mutableStateOf(ClientOptions.DEFAULT) }


    // Both flags come from LiveData, so values written to them with postValue reach this
    // composable on a later frame.
    val orderCreateIsLoading = Variables.instance.orderCreateIsLoading.observeAsState(false)
    val mustCreateOrderManually = Variables.instance.MUST_CREATE_ORDER_MANUALLY.observeAsState(false)
    val cacheUtils = rememberCacheUtils()
    val additionalFields = remember { mutableStateListOf<AdditionalField>() }
    val orderIsCreatingInProgress = remember {
        mutableStateOf(false)
    }

    // showDialogOrderIsPlanned is also handed to createOrder and from there to
    // handleCreateOrderResult; the title embeds formattedSubTextTimeWhen.
    if (showDialogOrderIsPlanned.value) DesignAlertDialog(
        showDialogOrderIsPlanned,
        title = stringResource(R.string.order_planned, Variables.instance.formattedSubTextTimeWhen),
        message = stringResource(R.string.order_planned_body),
        onClickConfirm = {},
        confirmButtonText = stringResource(R.string.ok_mes)
    )
    // showDialogCancelOrder is passed to OrderButtonItem; both dismissing and the OK button just
    // clear it.
    if (showDialogCancelOrder.value) AlertDialog(onDismissRequest = { showDialogCancelOrder.value = false }, confirmButton = {
        TextButton(onClick = { showDialogCancelOrder.value = false }) { BrandText(stringResource(R.string.ok_mes)) }
    }, title = { BrandText(stringResource(R.string.cannot_create_orders)) }, text = { })

    /* CONTENT VARS */
    val commentText = remember { mutableStateOf("") }
    val hasComment = remember { mutableStateOf(false) }
    // Starts as CASH until the client options arrive or the sheet effect runs; both compute it
    // with getCardByCalculation for the selected payment method, with CASH as the fallback.
    val lastCard = remember { mutableStateOf(CardData.CASH) }

    val coroutineHost = rememberCoroutineHost()
    val settingUtils = rememberSettingUtils()
    val mustUpdatePrice = AppVars.instance.mustUpdatePrice.observeAsState(false)

    // Runs once per entry into the composition. It drops any pending price-update request, shows
    // the cached client options at once, then replaces them with each set the API emits after
    // saveClientOptions has stored it.
    LaunchedEffect(Unit) {
        AppVars.instance.mustUpdatePrice.postValue(false)
        optionsBundle.value = Variables.instance.clientOptions
        apiUtils.getClientOptions().onEach {
            saveClientOptions(it, cacheUtils)
            optionsBundle.value = Variables.instance.clientOptions
            lastCard.value = optionsBundle.value.getCardByCalculation(Variables.instance.selectedPaymentMethod, CardData.CASH)
        }.handleCatchAndCollect()
    }
    // Checked in the composition body, so it fires on every recomposition while the flag is true.
    // The flag is cleared with postValue and can stay true for a frame or more; the guards at the
    // top of createOrder stop those repeats from sending a second order. useAggregators is false
    // on this path.
    if (mustCreateOrderManually.value) {
        createOrder(
            coroutineHost,
            orderCreateIsLoading,
            orderIsCreatingInProgress,
            settingUtils,
            apiUtils,
            cacheUtils,
            toastHost,
            showDialogOrderIsPlanned,
            false
        )
        Variables.instance.MUST_CREATE_ORDER_MANUALLY.postValue(false)
    }
    val context = LocalContext.current

    // Dialog levels 2, 3 and 5 drive the sheet: while 2 or 5 can show, updatePrice does not
    // reload, and all three flags key the sheet-height effect below.
    val dialog2 = SyncProtoRes.DIALOG_LEVEL_2.observeAsState(DialogLevelInfo())
    val dialog3 = SyncProtoRes.DIALOG_LEVEL_3.observeAsState(DialogLevelInfo())
    val dialog5 = SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()

    val buttonText = remember { mutableStateOf("") }
    val buttonSubText = remember { mutableStateOf("") }
    val cardScroll = rememberScrollState()

    // Restarts whenever the flag changes; only true acts, and the flag is reset first so a later
    // post of true counts as a new request.
    LaunchedEffect(mustUpdatePrice.value) {
        if (!mustUpdatePrice.value) return@LaunchedEffect
        AppVars.instance.mustUpdatePrice.postValue(false)
        updatePrice(
            scope,
            dialog2,
            dialog5,
            prices,
            runtimeText,
            isLoading,
            context,
            requestIsSend
        )
    }

    // Refresh prices every time the screen returns to the foreground
    DisposableEffect(lifecycle) {
        // The observer captures the State objects themselves, so each resume reads the current
        // dialog flags. It is removed in onDispose, or a resume after the screen has left would
        // still trigger a reload.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> updatePrice(
                    scope,
                    dialog2,
                    dialog5,
                    prices,
                    runtimeText,
                    isLoading,
                    context,
                    requestIsSend
                )
                else -> {}
            }
        }
        // An observer added to a lifecycle that is already resumed receives ON_RESUME straight
        // away, so entering the screen also starts a price load.
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    LaunchedEffect (isLoading.value, runtimeText.value, optionsBundle.value) {
        if (isLoading.value) {
            // While loading, the previous label is kept; the fixed fallback text appears only when
            // no label was set yet.
            if (buttonText.value.isBlank()) buttonText.value = "Выбрать такси"
            return@LaunchedEffect
        }
        // Example: with SELECTED_TIME_WHEN set and a blank formattedSubTextTimeWhen, the label is
        // order_add_planed and the subtitle falls back to runtimeText.
        if (Variables.instance.SELECTED_TIME_WHEN != null) {
            buttonText.value = context.getString(R.string.order_add_planed)
            val planned = Variables.instance.formattedSubTextTimeWhen
            buttonSubText.value = planned.ifBlank { runtimeText.value }
        } else {
            buttonText.value = optionsBundle.value.getButtonText(Variables.instance.selectedPaymentMethod)
            buttonSubText.value = runtimeText.value
        }
        // getButtonText may return a blank label; the same fallback then applies.
        if (buttonText.value.isBlank()) buttonText.value = "Выбрать такси"
    }

    // Re-applies the bonus price each time loading toggles. Example: selectedPrice has class A and
    // prices hold B and A, so A is used; if only B and C are offered, B is used.
    LaunchedEffect(isLoading.value, prices) {
        Variables.instance.selectedPrice.let {
            val selectedPrice = if (prices.isNotEmpty()) {
                // Keeps the previously selected tariff if it is still offered, otherwise falls
                // back to the first one. An empty list yields null.
                prices.firstOrNull { sel -> sel.classAuto == it?.classAuto } ?: prices.first()
            } else null
            handleBonusPrice(selectedPrice)
        }
    }
    // Dp.Unspecified as the heightIn maximum leaves the sheet unbounded; 10.dp squeezes it while
    // dialog level 5 is up.
    val sheetHeight = remember { mutableStateOf(Dp.Unspecified) }
    // Runs whenever one of the three flags changes. A restart cancels the running pass, including
    // a pending delay, so closing dialog 5 before the delay ends leaves the height unchanged by
    // that pass.
    LaunchedEffect(dialog2.value.canShowDialog, dialog5.value.canShowDialog, dialog3.value.canShowDialog) {
        if (dialog5.value.canShowDialog || dialog3.value.canShowDialog) {
            if (dialog5.value.canShowDialog) {
                // Waits 0.8 of the enter animation duration, in milliseconds as delay takes them,
                // before collapsing. A duration of 300 gives 240 ms after roundToLong.
                delay((Constants.DEFAULT_ENTER_ANIMATION_DURATION * 0.8).roundToLong())
                sheetHeight.value = 10.dp
            } else sheetHeight.value = Dp.Unspecified
            return@LaunchedEffect
        }
        // Dialog 2 only clears the saved estimation price; height, data and prices stay as they
        // are.
        if (dialog2.value.canShowDialog) {
            Variables.instance.savedEstimationPrice = null
            return@LaunchedEffect
        }
        sheetHeight.value = Dp.Unspecified
        // Without destinations there is nothing to price, so the rest of the setup, loadCars
        // included, is skipped.
        if (Variables.instance.addressesToList.isEmpty()) return@LaunchedEffect
        sheetHeight.value = Dp.Unspecified
        val restoreData = AppVars.instance.SAVED_ORDER_DATA
        // A draft saved earlier replaces the pickup, destinations and payment method. Setting the
        // flag and clearing SAVED_ORDER_DATA keep it from being applied on a later pass, and make
        // saveData below return without writing.
        if (restoreData != null) {
            val listTo = restoreData.addressTo ?: listOf()
            Variables.instance.addressFrom = restoreData.addressFrom
            Variables.instance.addressesToList = ArrayList(listTo.map { it.toAddressToFull() })
            Variables.instance.selectedPaymentMethod = restoreData.calculationId
            AppVars.instance.SAVED_ORDER_DATA_RESTORED = true
            AppVars.instance.SAVED_ORDER_DATA = null
        }
        saveData(cacheUtils)

        // ADDITIONAL_FIELDS_BIG and the local list receive the same fields for the selected
        // payment method; the local list goes to OrderButtonItem.
        Variables.instance.selectedPaymentMethod.let {
            Variables.instance.getAdditionalFields(it).let { fields ->
                Variables.instance.ADDITIONAL_FIELDS_BIG = fields
                additionalFields.clear()
                additionalFields.addAll(fields)
            }
        }

        try {
            val comment = Variables.instance.addressFrom.comment
            if (comment.isNotBlank()) {
                hasComment.value = true
                // Shortens the preview to 10 characters plus an ellipsis. For example, the
                // 19-character comment "Entrance 3, code 45" shows as "Entrance 3...". A blank
                // comment shows the generic label, drawn gray by AddressesInfo.
                commentText.value = if (comment.length > 10) comment.substring(0, 10) + "..." else comment
            } else {
                hasComment.value = false
                commentText.value = context.getString(R.string.comment)
            }
        } catch (e: Exception) {
            // Any exception while reading the comment is printed and the generic label is shown;
            // hasComment keeps its previous value.
            ExceptionCatcher.print(e)
            commentText.value = context.getString(R.string.comment)
        }
        lastCard.value = optionsBundle.value.getCardByCalculation(Variables.instance.selectedPaymentMethod, CardData.CASH)
        addressToStr.value = Variables.instance.addressesToList.getFormattedAddress()
        // The pickup is passed on through sendAddressFrom with isPreview. Prices then reload
        // directly through loadCars, without updatePrice's dialog check, which the early returns
        // above already cover.
        sendAddressFrom(isPreview, workUtils)
        loadCars(prices, runtimeText, isLoading, context, requestIsSend)
    }
    // Holds the margin derived from the first measured height; later layout passes post this
    // cached value rather than the new size.
    val oldHeight = remember { mutableFloatStateOf(0F) }
    BaseDialog(Modifier
        .onGloballyPositioned {
            // With no sheet or the order-created sheet, the map gets no bottom margin.
            if (listOf<BottomSheetEnums>(BottomSheetEnums.None, BottomSheetEnums.OrderIsCreated)
                .contains(SyncProtoRes.CURRENT_SHEET_STATE.value)) MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(0F)
            else {
                if (oldHeight.floatValue != 0F) {
                    MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(oldHeight.floatValue)
                    return@onGloballyPositioned
                }
                // First measurement: stores 85% of the height, so 1000 px gives 850 px, and posts
                // it only while a sheet category is saved. A zero height leaves the cache at zero,
                // so the next pass measures again.
                val height = it.size.height.toFloat()
                oldHeight.floatValue = height - 0.15F * height
                if (Variables.instance.savedCurrentSheetCategory != BottomSheetEnums.None) {
                    MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(oldHeight.floatValue)
                }
            }
        }.heightIn(
            max = sheetHeight.value
        ),
        dialogTegName = "",
        verticalSpacing = 8.dp,
        topPadding = 0.dp,
        startPadding = 0.dp,
        endPadding = 0.dp) {
        item {
            AddressesInfo(hasComment.value, commentText.value, addressToStr.value)
        }
        item { Spacer(modifier = Modifier.height(4.dp)) }
        item {
            PricesInfo(isLoading, prices, cardScroll, runtimeText, context, cacheUtils)
        }
        item {
            PaymentInfo(lastCard.value)
        }
        item {
            // OrderButtonItem returns content that is invoked with this item scope. It receives
            // the same orderIsCreatingInProgress and orderCreateIsLoading states that the
            // manual-order path uses.
            OrderButtonItem(
                isLoading, prices, additionalFields, showDialogCancelOrder, runtimeText, buttonText, buttonSubText,
                coroutineHost, orderCreateIsLoading, orderIsCreatingInProgress, settingUtils, apiUtils, cacheUtils,
                toastHost, showDialogOrderIsPlanned
            )(this)
        }
        item { Spacer(modifier = Modifier.height(16.dp)) }
    }
}

/**
 * The route: the pickup with its comment, and the destinations. A tap on the pickup or a single
 * destination edits them in the address search, on several destinations or the plus in the
 * multi-address list; the comment opens its own sheet. Each returns to this sheet.
 */
@Composable
private fun AddressesInfo(hasComment: Boolean, commentText: String, addressToStr: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING)) {
        // The comment label sits inside the pickup row, and its own clickable takes taps on it, so
        // they open the comment sheet rather than the address search.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable { editAddress(false) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandText(
                text = Variables.instance.addressFrom.addressExt,
                modifier = Modifier.weight(1f),
                fontSize = 16,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            BrandText(
                text = commentText,
                modifier = Modifier
                    .clickable {
                        // The back target is posted before the sheet switch, so the comment sheet
                        // has ConfigOrder to return to.
                        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderComment)
                    }
                    .padding(start = 12.dp),
                color = if (hasComment) COLOR_BLACK else COLOR_GRAY,
                fontSize = 14,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable {
                // A single destination is edited in the address search with focus on the
                // destination; more than one opens the multi-address list.
                if (Variables.instance.addressesToList.size > 1) openMultiAddressInput() else editAddress(true)
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandText(
                text = addressToStr,
                modifier = Modifier.weight(1f),
                fontSize = 16,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The plus opens the multi-address list whatever the number of destinations.
            Image(
                imageVector = Icons.Filled.Add,
                contentDescription = "add address",
                modifier = Modifier.size(24.dp).clickable { openMultiAddressInput() },
            )
        }
    }
}

/**
 * Records which field the search focuses (true for destination, false for pickup), sets
 * ConfigOrder as the back target, then switches the sheet.
 */
private fun editAddress(focusTo: Boolean) {
    AppVars.instance.CURRENT_SEARCH_FOCUS_TO = focusTo
    SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectAddress)
}

/**
 * Unlike editAddress, posts no back-stack entry; MULTI_CALLED_FROM_CONFIG marks that the list was
 * opened from this sheet.
 */
private fun openMultiAddressInput() {
    AppVars.instance.MULTI_CALLED_FROM_CONFIG = true
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.MultiAddressInput)
}

/**
 * The tariffs with their prices. A tap chooses a tariff (kept for the order and the draft), a tap
 * on the chosen one shows its description.
 */
@Composable
private fun PricesInfo(
    isLoading: MutableState<Boolean>,
    prices: SnapshotStateList<PriceData>,
    cardScroll: ScrollState,
    runtimeText: MutableState<String>,
    context: Context,
    cacheUtils: CacheUtils,
) {
    // The choice itself is Variables.selectedPrice (the tariff sheet sets it too); this state only
    // redraws the row after a tap.
    var selected by remember { mutableStateOf(Variables.instance.selectedPrice) }
    // key(selected) rebuilds the row when a tap changes the choice, so every card re-reads
    // Variables.selectedPrice. The scroll state comes from the caller and keeps its position
    // across the rebuild.
    key(selected) { Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(cardScroll)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner is drawn ahead of any cards still in the list from an earlier load.
        if (isLoading.value) CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        prices.forEach { price ->
            val isSelected = Variables.instance.selectedPrice?.classAuto == price.classAuto
            // isSelected matches by classAuto, not by object, so a reloaded list still highlights
            // the same tariff.
            Column(
                modifier = Modifier
                    .width(104.dp)
                    .border(
                        if (isSelected) 2.dp else 1.dp,
                        if (isSelected) AppInitializer.brandColor else COLOR_LIGHT_GRAY,
                        RoundedCornerShape(12.dp),
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // A tap on the chosen card opens the tariff description; any other card
                        // becomes the choice.
                        if (isSelected) {
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderCarInfo)
                        } else {
                            // The choice goes into three fields; then the bonus price, the info
                            // text and the draft are updated, in that order. saveData writes only
                            // while cached orders are on and no draft has been restored.
                            Variables.instance.selectedPrice = price
                            Variables.instance.savedPriceClassAuto = price.classAuto
                            Variables.instance.selectedClassAuto = price.classAuto
                            selected = price
                            handleBonusPrice(price)
                            changeInfo(runtimeText, context)
                            saveData(cacheUtils)
                        }
                    }
                    .padding(8.dp),
            ) {
                Image(
                    painter = ImageUtils.classAutoToPainter(price.classAuto),
                    contentDescription = "car",
                    modifier = Modifier.height(40.dp),
                )
                BrandText(text = stringResource(ImageUtils.classAutoToString(price.classAuto)), fontSize = 14)
                BrandText(text = price.priceText, fontSize = 16, fontWeight = FontWeight.Bold)
                // Arrival time is shown only when positive.
                if (price.arrivalTime > 0) {
                    BrandText(text = stringResource(R.string.order_time, price.arrivalTime.toString()), color = COLOR_GRAY, fontSize = 12)
                }
            }
        }
    } }
}

/** The payment method (a tap chooses another) and the order options (time). */
@Composable
private fun PaymentInfo(lastCard: CardData) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Constants.DEFAULT_DIALOG_START_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The payment method is picked in its own sheet; lastCard changes here only when the
        // parent recomputes it, on options load or a pass of the sheet effect.
        OrderPaymentInfo(
            modifier = Modifier
                .weight(1f)
                .clickable { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderSelectPaymentMethod) },
            lastCard = lastCard,
        )
        Image(
            imageVector = Icons.Filled.DateRange,
            contentDescription = "order params",
            modifier = Modifier
                .size(24.dp)
                .clickable { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderParams) },
        )
    }
}
