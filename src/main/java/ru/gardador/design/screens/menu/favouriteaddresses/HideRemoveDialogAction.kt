/*
 * Clears the flag so any composable reading it stops showing the removal confirmation.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

/** Скрывает диалог подтверждения удаления. */
internal class HideRemoveDialogAction(private val showDialogRemoveAddress: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDialogRemoveAddress.value = false
    }
}
