/*
 * Confirm handler of the remove-profile dialog. It passes a DeleteAccountCollector, carrying the
 * API, activity and toast dependencies, to the coroutine host's launch, and then hides the dialog.
 */
package ru.gardador.design.screens.menu

import androidx.compose.runtime.MutableState
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.base.BaseActivity

internal class DeleteAccountClickAction(
    private val coroutineHost: CoroutineHost,
    private val apiUtils: ApiUtils,
    private val baseActivity: BaseActivity,
    private val toastHost: ToastHost,
    private val showDialogRemoveProfile: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        coroutineHost.launch(
            DeleteAccountCollector(
                apiUtils = apiUtils,
                baseActivity = baseActivity,
                toastHost = toastHost
            )
        )
        // The flag is cleared right after launch is called, so closing the dialog never depends on
        // the deletion response.
        showDialogRemoveProfile.value = false
    }
}
