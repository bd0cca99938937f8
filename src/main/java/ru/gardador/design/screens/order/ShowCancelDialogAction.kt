/*
 * Opens the cancel-order dialog by setting the Compose flag that CancelOrderAction and
 * HideDialogAction reset.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState

internal class ShowCancelDialogAction(
    private val showDialogCancelOrder: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDialogCancelOrder.value = true
    }
}
