/*
 * Hides the cancel-order dialog by clearing its shared Compose flag, without cancelling anything.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState

internal class HideDialogAction(
    private val showDialogCancelOrder: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDialogCancelOrder.value = false
    }
}
