/*
 * Turns each server sync snapshot into UI state held in LiveData fields here and in the Variables
 * and MapSaves singletons. The public processNewData stores the snapshot, then on a background
 * thread picks the active order and maps its status to a bottom sheet, a cancel flag, a status
 * string, an audio cue and map flags. For statuses with an order in progress, loadOrderData
 * fetches full order info once per order id; the private processNewData overload then updates the
 * driver marker and the map target. Every update uses postValue, which applies later on the main
 * thread, so reads of .value in the same pass still see the previous value. processExitProfile
 * resets this state and drops the cached ApiUtils that cancelActiveOrder depends on.
 */
package ru.gardador.design.prefs

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.GeoPointD
import ru.gardador.api.data.api.ActiveOrder
import ru.gardador.api.data.api.SyncData
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.data.enums.OrderStatus
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.runThread
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.data.AggregatorHintData
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.AggregatorHintEnum
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.isZero

object SyncProtoRes {
    /**
     * Last non-null snapshot given to processNewData; each call overwrites it.
     */
    var bundleSyncData: SyncData? = null

    /**
     * Sheet chosen from the order status; each status branch changes it only when the current
     * sheet is not one it should keep.
     */
    var CURRENT_SHEET_STATE: MutableLiveData<BottomSheetEnums> = MutableLiveData(BottomSheetEnums.None)

    /**
     * processBackStack restores this value; within this object it is only ever reset to None.
     */
    var BACK_STACK: MutableLiveData<BottomSheetEnums> = MutableLiveData(BottomSheetEnums.None)

    val showOrderProgressInfo: MutableLiveData<Boolean> = MutableLiveData(false)
    val CAN_CANCEL_ORDER: MutableLiveData<Boolean> = MutableLiveData(false)
    val ORDER_STATUS_STRING: MutableLiveData<OrderStatusString> = MutableLiveData(OrderStatusString.None)
    var HAS_AGGREGATORS_CALLS: Boolean = false
    var SHOW_DIALOG_AGGREGATORS: Boolean = false
    /**
     * When true, an AggregatorSearch sync returns before any sheet change and before the final
     * spinner and position posts.
     */
    var ORDER_IS_CANCELED = false

    /**
     * Id whose full info was last fetched. When it equals the active id, loadOrderData reuses
     * Variables.currentOrderData instead of fetching again. It is cleared on a None status and on
     * profile exit.
     */
    private var lastOrderId = ""

    val SHOW_CANCEL_SEARCH_AGGREGATOR_NAME = MutableLiveData("")
    val CAN_SHOW_DIALOG_CANCEL_AGGREGATORS = MutableLiveData(false)
    val ACTIVE_ORDERS: MutableLiveData<List<ActiveOrder>?> = MutableLiveData()

    val AGGREGATOR_1_DATAS: MutableLiveData<AggregatorHintData?> = MutableLiveData(
        AggregatorHintData())
    val AGGREGATOR_2_DATAS: MutableLiveData<AggregatorHintData?> = MutableLiveData(
        AggregatorHintData())
    val AGGREGATOR_HINT_STATE: MutableLiveData<AggregatorHintEnum> = MutableLiveData(
        AggregatorHintEnum.None)


    val DIALOG_LEVEL_1 = MutableLiveData(DialogLevelInfo())
    val DIALOG_LEVEL_2 = MutableLiveData(DialogLevelInfo())
    val DIALOG_LEVEL_3 = MutableLiveData(DialogLevelInfo())
    val DIALOG_LEVEL_4 = MutableLiveData(DialogLevelInfo())
    val DIALOG_LEVEL_5 = MutableLiveData(DialogLevelInfo())

    /**
     * JvmOverloads also emits a Java overload without canPostSheet; the body never reads that
     * flag.
     */
    @JvmOverloads
    fun processNewData(newData: SyncData?, apiUtils: ApiUtils, canPostSheet: Boolean = false) {
        // A null snapshot is ignored and changes no state.
        newData ?: return
        bundleSyncData = newData

        // Only the first ApiUtils is kept, and it stays until processExitProfile clears it;
        // cancelActiveOrder uses this cached instance.
        if (this.apiUtils == null) this.apiUtils = apiUtils

        newData.infoMessage.also {
            Variables.getInstance().infoMessage.postValue(it)
        }

        AppVars.getInstance().subscribeInfoState.postValue(newData.subscribeInfo)

        // The info message and subscription state above are posted on the caller's thread;
        // everything below runs through runThread.
        runThread {
            val activeOrdersData = newData.activeOrders

            // An empty list clears ACTIVE_ORDERS and asks the map to clear unless the saved sheet
            // category is in IgnoreVars.DRAW_PATH_LIST. Execution continues, and the step below
            // then sets the active id to an empty string.
            if(activeOrdersData.isEmpty()) {
                ACTIVE_ORDERS.postValue(emptyList())
                if(IgnoreVars.DRAW_PATH_LIST.contains(Variables.getInstance().savedCurrentSheetCategory).not()) {
                    MapSaves.getInstance().MUST_CLEAR_MAP.postValue(true)
                }
            }

            // Holds the matching ActiveOrder, not an id. If the selected id "B" is missing from
            // orders [A, C], the active id falls back to A.
            val currentOrderId = activeOrdersData.firstOrNull { it.orderId == Variables.getInstance().activeOrderId }

            if (currentOrderId == null) { //Не нашли выбранный заказ
                Variables.getInstance().activeOrderId = activeOrdersData.firstOrNull()?.orderId ?: ""
            }

            var showSpinner = false
            var showCancelButton = false

            // The status is looked up for the active id as it stands after the fallback above.
            when (newData.statusEnum(Variables.getInstance().activeOrderId)) {
                OrderStatus.None -> {
                    MapSaves.getInstance().CAN_SHOW_MOVE_TO_ORDER.postValue(false)
                    MapSaves.getInstance().TARGET_CURRENT_POINT.postValue(null)
                    ORDER_STATUS_STRING.postValue(OrderStatusString.None)
                    CAN_CANCEL_ORDER.postValue(false)
                    MapSaves.getInstance().NEW_DRIVER_POINT.postValue(null)
                    Variables.getInstance().activeOrderId = ""
                    lastOrderId = ""
                    processTargetPoint(null)
                    ACTIVE_ORDERS.postValue(emptyList())

                    // These sheets only make sense with an order, so they are closed; the value
                    // read may predate a post made earlier in this pass.
                    if (listOf(
                            BottomSheetEnums.OrderIsCreated,
                            BottomSheetEnums.OrderWaitRate,
                            BottomSheetEnums.OrderSearchDriver
                        ).contains(CURRENT_SHEET_STATE.value)
                    ) {
                        CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
                    }
                }

                OrderStatus.DriverSearch -> {
                    when(Variables.getInstance().savedCurrentSheetCategory) {
                        // A sheet already showing the search or the aggregators is left as it is,
                        // so each sync does not reset it.
                        BottomSheetEnums.OrderSearchDriver,
                        BottomSheetEnums.OrderShowAggregators -> {

                        }
                        else -> {
                            CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderSearchDriver)
                        }
                    }
                }

                OrderStatus.AggregatorSearch -> {
                    if(ORDER_IS_CANCELED) return@runThread

                    when(Variables.getInstance().savedCurrentSheetCategory) {
                        BottomSheetEnums.OrderShowAggregators -> {

                        }

                        else -> {
                            CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderShowAggregators)
                        }
                    }
                }

                // In this branch the spinner stays off only when the sheet is OrderMiniData. In
                // WaitingClient and ClientInCar it turns on only if the sheet already was
                // OrderIsCreated.
                OrderStatus.WaitingDriver -> {

                    MapSaves.getInstance().TARGET_CURRENT_POINT.postValue(null)
                    MapSaves.getInstance().TARGET_POINT_IS_FROM.postValue(true)
                    ORDER_STATUS_STRING.postValue(OrderStatusString.WaitingDriver)

                    if (CURRENT_SHEET_STATE.value == BottomSheetEnums.OrderIsCreated) {
                        showSpinner = true
                    }


                    if (CURRENT_SHEET_STATE.value != BottomSheetEnums.OrderMiniData) {
                        CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderIsCreated)
                        showSpinner = true
                    }
                    CAN_CANCEL_ORDER.postValue(true)
                    showCancelButton = true

                    // The sheet and flags are posted first; loadOrderData may then start an
                    // asynchronous fetch of full order info.
                    loadOrderData(newData, apiUtils)

                    if(Variables.getInstance().OLD_AUDIO_STATE != AudioState.DriverFound) {
                        Variables.getInstance().audioStateLive.postValue(AudioState.DriverFound)
                    }
                }

                OrderStatus.WaitingClient -> {
                    MapSaves.getInstance().TARGET_CURRENT_POINT.postValue(null)
                    MapSaves.getInstance().TARGET_POINT_IS_FROM.postValue(true)
                    ORDER_STATUS_STRING.postValue(OrderStatusString.WaitingClient)

                    if (CURRENT_SHEET_STATE.value == BottomSheetEnums.OrderIsCreated) {
                        showSpinner = true
                    }

                    if (CURRENT_SHEET_STATE.value != BottomSheetEnums.OrderMiniData) {
                        CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderIsCreated)
                    }
                    CAN_CANCEL_ORDER.postValue(true)
                    loadOrderData(newData, apiUtils)

                    if(Variables.getInstance().OLD_AUDIO_STATE != AudioState.DriverWait) {
                        Variables.getInstance().audioStateLive.postValue(AudioState.DriverWait)
                    }
                    showCancelButton = true
                }

                OrderStatus.ClientInCar -> {
                    MapSaves.getInstance().TARGET_CURRENT_POINT.postValue(null)
                    MapSaves.getInstance().TARGET_POINT_IS_FROM.postValue(false)
                    ORDER_STATUS_STRING.postValue(OrderStatusString.ClientInCar)

                    if (CURRENT_SHEET_STATE.value == BottomSheetEnums.OrderIsCreated) {
                        showSpinner = true
                    }

                    if (CURRENT_SHEET_STATE.value != BottomSheetEnums.OrderMiniData) {
                        CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderIsCreated)

                    }
                    CAN_CANCEL_ORDER.postValue(false)
                    loadOrderData(newData, apiUtils)

                    // Unlike the waiting branches, this posts AudioState.None on every ClientInCar
                    // sync.
                    Variables.getInstance().audioStateLive.postValue(AudioState.None)
                }

                OrderStatus.WaitingRate -> {
                    // The active id is replaced by the snapshot's order id so that loadOrderData
                    // fetches the order awaiting a rating.
                    Variables.getInstance().activeOrderId = newData.orderId
                    loadOrderData(newData, apiUtils)
                    CAN_CANCEL_ORDER.postValue(false)
                }
                else -> {

                }
            }

            // Only the WaitingDriver and WaitingClient branches set showCancelButton, so only
            // those make this true; every other status posts false.
            MapSaves.getInstance().CAN_SHOW_CURRENT_USER_POSITION.postValue(showCancelButton)
            showOrderProgressInfo.postValue(showSpinner)
        }
    }

    /**
     * Prevents overlapping fetches. It is set before a fetch starts and cleared on its first
     * emission or on error. While it is true, loadOrderData returns at once and does not even post
     * ACTIVE_ORDERS.
     */
    private var orderInfoIsLoading = false

    private fun loadOrderData(newData: SyncData, apiUtils: ApiUtils) {
        if (orderInfoIsLoading) return

        val newItems = newData.activeOrders
        ACTIVE_ORDERS.postValue(newItems)

        val activeOrderId = Variables.getInstance().activeOrderId

        // The same order was already fetched, so the cached full info is combined with the fresh
        // snapshot to update the driver position and the target.
        if (lastOrderId.isNotBlank() && lastOrderId == activeOrderId) {
            val info = Variables.getInstance().currentOrderData
            processNewData(info, newData, apiUtils)
            return
        }

        LogUtils.saveLog("SYNC_PROTO_RES", "Calling not empty items")

        if (activeOrderId.isNotBlank()) {
            orderInfoIsLoading = true
            runThread {
                LogUtils.saveLog("SYNC_PROTO_RES", "Loading order info")
                apiUtils.getOrderFullInfo(activeOrderId).onEach {
                    // lastOrderId is set only after a successful emission, so a failed fetch is
                    // tried again on the next sync.
                    lastOrderId = activeOrderId
                    processNewData(it.result, newData, apiUtils)
                    orderInfoIsLoading = false
                }.handleCatchAndCollect { orderInfoIsLoading = false }
            }
        } else {
            // With no active id, a fetch happens only when the raw orderStatus is 30, and then it
            // uses the snapshot's own orderId.
            lastOrderId = ""
            orderInfoIsLoading = false

            LogUtils.saveLog("SYNC_PROTO_RES", "Loading new data ${newData.orderStatus}")

            if (newData.orderStatus == 30) {
                orderInfoIsLoading = true
                runThread {
                    LogUtils.saveLog("SYNC_PROTO_RES", "Loading new data")

                    apiUtils.getOrderFullInfo(newData.orderId).onEach {
                        // activeOrderId is blank in this branch, so the cache check above can
                        // never match and later syncs fetch again.
                        lastOrderId = activeOrderId
                        processNewData(it.result, newData, apiUtils)
                        orderInfoIsLoading = false
                    }.handleCatchAndCollect { orderInfoIsLoading = false }
                }
            }
        }
    }

    /**
     * A null fetch result is skipped. Otherwise the info is stored with the snapshot's arrival
     * time, and the posted arrival time parses that string: "7" gives 7, while "" or "abc" gives
     * 0.
     */
    private fun processNewData(info: OrderFullInfo?, newData: SyncData, apiUtils: ApiUtils) {
        info ?: return
        processDriverData(newData, info.options.classAuto)
        Variables.getInstance().currentOrderData = info.also {
            it.arrivalTime = newData.arrivalTimeMin
        }

        Variables.getInstance().arrivalTime.postValue(newData.arrivalTimeMin.toIntOrNull() ?: 0)

        when(newData.statusEnum(Variables.getInstance().activeOrderId)) {
            OrderStatus.None -> {
                processTargetPoint(null)
            }
            OrderStatus.WaitingDriver,
            OrderStatus.WaitingClient -> {
                // While waiting, the target is the pickup address; in the car it is the last
                // destination, or null if there is none.
                processTargetPoint(info.addressFrom.geoPoint)
            }
            OrderStatus.ClientInCar -> {
                processTargetPoint(info.addressTo.lastOrNull()?.geoPoint)
            }

            OrderStatus.WaitingRate -> {
                // The rating sheet is forced unless the user is already on it or on the mini data
                // sheet.
                if (listOf(BottomSheetEnums.OrderWaitRate, BottomSheetEnums.OrderMiniData).contains(
                        CURRENT_SHEET_STATE.value
                    ).not()
                ) {
                    CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderWaitRate)
                }

                processTargetPoint(null)
            }

            else  -> {

            }
        }
    }

    /**
     * CLASS_AUTO is posted on every call, even if classAuto is null.
     */
    private fun processDriverData(newData: SyncData, classAuto: String?) {
        MapSaves.getInstance().CLASS_AUTO.postValue(classAuto)

        // Takes the driver position from the active order in the snapshot. If no order matches, it
        // uses a fresh GeoPointD().
        val driverPoint =
            newData.activeOrders.firstOrNull { it.orderId == Variables.getInstance().activeOrderId }?.driverGeoPoint
                ?: GeoPointD()

        processDriverPoint(driverPoint)
    }

    private fun processDriverPoint(driverPoint: GeoPointD) {
        // A zero point removes the driver marker: the old and new points, the animation value and
        // the placemark are all cleared.
        if (driverPoint.isZero()) {
            MapSaves.getInstance().OLD_ANIMATED_POINT_VALUE = null
            MapSaves.getInstance().OLD_DRIVER_POINT.postValue(null)
            MapSaves.getInstance().NEW_DRIVER_POINT.postValue(null)
            MapSaves.getInstance().DRIVER_PLACEMARK = null
        } else {
            // NEW_DRIVER_POINT.value may lag a post still pending. When the point moved, the
            // previous new point is posted as the old one, so both positions are available.
            val lastDriverPoint = MapSaves.getInstance().NEW_DRIVER_POINT.value
            if (driverPoint != lastDriverPoint) {
                MapSaves.getInstance().OLD_DRIVER_POINT.postValue(lastDriverPoint)
                MapSaves.getInstance().NEW_DRIVER_POINT.postValue(driverPoint)
            }
        }
    }

    private fun processTargetPoint(newPoint: GeoPoint?) {
        MapSaves.getInstance().TARGET_POINT.postValue(newPoint)
    }

    /**
     * Guards cancelActiveOrder against sending a second cancel while one is in flight.
     */
    private var activeOrderIsCanceling = false
    private var apiUtils: ApiUtils? = null

    /**
     * Does not reset orderInfoIsLoading or the active order id. Until processNewData caches an
     * ApiUtils again, cancelActiveOrder sends nothing.
     */
    fun processExitProfile() {
        clearValues()
        BACK_STACK.postValue(BottomSheetEnums.None)
        CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
        showOrderProgressInfo.postValue(false)
        CAN_CANCEL_ORDER.postValue(false)
        ORDER_STATUS_STRING.postValue(OrderStatusString.None)
        lastOrderId = ""
        ACTIVE_ORDERS.postValue(emptyList())
        this.apiUtils = null
    }

    /**
     * Some fields are changed at once (list clears, direct assignments) while others are posted,
     * so observers can see them update at different times.
     */
    fun clearValues() {
        MapSaves.getInstance().YA_MAP_CAR_PATCHES.postValue(emptyList())
        Variables.getInstance().addressesToList.clear()
        MapSaves.getInstance().MAP_BOTTOM_MARGIN.postValue(0f)
        Variables.getInstance().estimationPrice = null
        MapSaves.getInstance().YA_MAP_CAR_PATCHES_SAVED_INSTANCE.clear()
        Variables.getInstance().orderCreateIsLoading.postValue(false)
        Variables.getInstance().addressFrom.comment = ""
        Variables.getInstance().SELECTED_TIME_WHEN = null
        Variables.getInstance().pickMapPointCalledFromOrderIdef = PickMapPointCaller.None
    }

    fun processBackStack() {
        // With a null back stack nothing is posted.
        val backStack = BACK_STACK.value ?: return
        CURRENT_SHEET_STATE.postValue(backStack)
    }

    /**
     * Returns without a request when no order is active or a cancel is already running.
     */
    fun cancelActiveOrder() {
        val activeOrderId = Variables.getInstance().activeOrderId
        if (activeOrderId.isBlank()) return
        if (activeOrderIsCanceling) return

        activeOrderIsCanceling = true
        runThread {
            // The flag is cleared on the first emission or on error, and also through run when
            // apiUtils is null; the response is not otherwise used here.
            apiUtils?.cancelOrder(activeOrderId)?.onEach { activeOrderIsCanceling = false }
                ?.handleCatchAndCollect { activeOrderIsCanceling = false }
                ?: run { activeOrderIsCanceling = false }
        }
    }
}
