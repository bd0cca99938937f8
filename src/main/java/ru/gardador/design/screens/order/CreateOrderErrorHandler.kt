/*
 * Resets both order-creation loading flags when an order request fails, so the order button leaves
 * its progress state.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import ru.gardador.design.prefs.Variables

internal class CreateOrderErrorHandler(
    private val orderIsCreatingInProgress: MutableState<Boolean>
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Variables.getInstance().orderCreateIsLoading.postValue(false)
        orderIsCreatingInProgress.value = false
    }
}
