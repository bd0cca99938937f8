/*
 * Only raises the dialog flag; the deletion itself is done separately by RemoveAddressAction.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

/** Показывает диалог подтверждения удаления. */
internal class ShowRemoveDialogAction(private val showDialogRemoveAddress: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDialogRemoveAddress.value = true
    }
}
