/*
 * Confirm handler of the exit-profile dialog. It hides the dialog first and then calls the
 * activity's exitFromProfile.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState
import ru.gardador.design.base.BaseActivity

internal class ExitProfileConfirmAction(
    private val baseActivity: BaseActivity,
    private val showDialogExitProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDialogExitProfile.value = false
        baseActivity.exitFromProfile()
    }
}
