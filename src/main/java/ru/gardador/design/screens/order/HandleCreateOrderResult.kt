/*
 * Applies the server's answer to an order-creation request to the app's shared state and UI. On
 * success it clears saved-order and additional-field state, records the new order id, then picks
 * one of three outcomes: aggregator sheets, a driver search for an immediate order, or the
 * planned-order dialog. On failure it only shows the server's error message. In both cases it then
 * clears both loading flags, so it belongs after the request has finished.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.CreateOrderResult
import ru.gardador.api.data.api.order.AdditionalFieldMini
import ru.gardador.api.data.api.order.OrderData
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

internal suspend fun handleCreateOrderResult(
    respond: BaseRespond<CreateOrderResult>,
    cacheUtils: CacheUtils,
    useAggregators: Boolean,
    data: OrderData,
    toastHost: ToastHost,
    showDialogOrderIsPlanned: MutableState<Boolean>,
    orderIsCreatingInProgress: MutableState<Boolean>
) {
    if (respond.isSuccess) {
        SyncProtoRes.ORDER_IS_CANCELED = false
        cacheUtils.writeSavedOrder(null)
        AppVars.getInstance().SAVED_ORDER_DATA_RESTORED = false
        // Declared as a List, held as an ArrayList.
        (Variables.getInstance().ADDITIONAL_FIELDS as MutableList<AdditionalFieldMini>).clear()
        // Taken from the response; a missing result or id leaves it empty.
        Variables.getInstance().activeOrderId = respond.result?.id ?: ""
        if (useAggregators) {
            // Only a result flagged superAggregator opens the aggregators sheet, with ConfigOrder
            // pushed as the sheet to go back to; any other answer closes the sheet.
            if (respond.result?.superAggregator == true) {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderShowAggregators)
            } else {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
            }
        } else if (Variables.getInstance().SELECTED_TIME_WHEN == null) {
            // Immediate order: move the map to the pickup point and start searching for a driver
            cacheUtils.writeSavedOrder(null)
            MapSaves.getInstance().POINT_TO_FAST_IS_USED = false
            MapSaves.getInstance().POINT_TO_FAST_MOVE = data.addressFrom.geoPoint
            MapSaves.getInstance().MAP_FAST_MOVE_GEO_POINT.postValue(data.addressFrom.geoPoint)
            MapSaves.getInstance().pointToFastSearch = data.addressFrom.geoPoint
            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderSearchDriver)
            // The calculationId picks the metric event: exactly "1", or the prefix "3_" or "5_".
            // For example, "3_7" fires only the card event, and other ids fire none.
            if (data.calculationId == "1") AppMetrics.ConfigOrderInfo.onCreateOrderCash()
            if (data.calculationId.startsWith("3_")) AppMetrics.ConfigOrderInfo.onCreateOrderCard()
            if (data.calculationId.startsWith("5_")) AppMetrics.ConfigOrderInfo.onCreateOrderCorp()
            toastHost.show("Заказ создан")
        } else {
            // A set SELECTED_TIME_WHEN means a scheduled order, so only the planned-order dialog
            // is shown.
            showDialogOrderIsPlanned.value = true
        }
    } else {
        toastHost.show(respond.getErrorMessage())
    }
    // Reached on success and failure alike, unless an earlier call throws; postValue hands the
    // LiveData flag to the main thread later, so its observers may see it after the Compose state.
    orderIsCreatingInProgress.value = false
    Variables.getInstance().orderCreateIsLoading.postValue(false)
}
