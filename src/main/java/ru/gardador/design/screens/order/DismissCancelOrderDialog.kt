/*
 * Closes the cancel-order dialog by clearing its shown flag, for use as a no-argument callback.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState

internal class DismissCancelOrderDialog(
    private val showDialogCancelOrder: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDialogCancelOrder.value = false
    }
}
