/*
 * Click callback that hides the exit-profile dialog by setting its shared Compose flag false.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState

internal class CloseExitProfileDialog(
    private val showDialogExitProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialogExitProfile.value = false
    }
}
