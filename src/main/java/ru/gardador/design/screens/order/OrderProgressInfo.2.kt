package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.runThread
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Variables

// Reading and writing Compose state values used by the order progress screen,
// and cancelling an order while showing the loading screen.

private fun readBoolState(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writeBoolState(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

/**
 * Returns the bare number, e.g. 16.dp gives 16f.
 */
private fun readDpState(state: MutableState<Dp>): Float {
    return state.value.value
}

private fun writeDpState(state: MutableState<Dp>, v: Float) {
    state.value = v.dp
}

private fun readStatusState(state: MutableState<OrderStatusString>): OrderStatusString {
    return state.value
}

internal fun cancelOrder(info: OrderFullInfo, host: ToastHost, utils: ApiUtils) {
    // Only the first call proceeds: the flag is set before the id check and never cleared here, so
    // later calls return even after an empty id.
    if (Variables.getInstance().orderIsCancelling) {
        return
    }
    Variables.getInstance().orderIsCancelling = true

    val idef = info.id.toString()
    if (idef.isNotBlank()) {
        // postValue lets this be set from any thread; nothing here hides the loading screen again.
        AppVars.getInstance().SHOW_LOADING_SCREEN.postValue(true)
        runThread {
            val result = utils.cancelOrder(idef)
            result.onEach { response -> host.show(response.toString()) }.handleCatchAndCollect()
        }
    } else {
        host.show("Idef is empty")
    }
}
