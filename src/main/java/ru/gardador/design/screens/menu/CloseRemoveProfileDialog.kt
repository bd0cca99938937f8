/*
 * Click callback that hides the remove-profile dialog by setting its shared Compose flag false.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState

internal class CloseRemoveProfileDialog(
    private val showDialogRemoveProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialogRemoveProfile.value = false
    }
}
