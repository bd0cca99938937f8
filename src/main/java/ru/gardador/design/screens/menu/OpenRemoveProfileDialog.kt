/*
 * Click callback that shows the remove-profile dialog by setting its shared Compose flag true.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState

internal class OpenRemoveProfileDialog(
    private val showDialogRemoveProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialogRemoveProfile.value = true
    }
}
