/*
 * Click callback that shows the exit-profile dialog by setting its shared Compose flag true.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState

internal class OpenExitProfileDialog(
    private val showDialogExitProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialogExitProfile.value = true
    }
}
