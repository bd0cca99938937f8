/*
 * Bundles the order, toast host, API helpers and dialog flag into a no-argument callback, so a
 * confirm button can run the whole cancel sequence.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.utils.AppMetrics

// Подтверждение отмены заказа: отмена, возврат карты к позиции пользователя и закрытие диалога.
internal class CancelOrderAction(
    private val orderInfo: OrderFullInfo,
    private val toastHost: ToastHost,
    private val apiUtils: ApiUtils,
    private val showDialogCancelOrder: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // The metric is recorded on every confirmation, before this code sees any cancel result.
        AppMetrics.ConfigOrderInfo.cancelOrder()
        cancelOrder(orderInfo, toastHost, apiUtils)
        MapSaves.getInstance().MAP_FAST_MOVE_GEO_POINT.postValue(ApiVariables.userPosition)
        // The dialog is closed last, so it stays visible if an earlier step throws.
        showDialogCancelOrder.value = false
    }
}
