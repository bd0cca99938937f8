/*
 * Reacts to a delete-account response by branching on isSuccess, so each response takes exactly
 * one of two paths.
 */
package ru.gardador.design.screens.menu

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.base.BaseActivity

internal class DeleteAccountResultHandler(
    private val baseActivity: BaseActivity,
    private val toastHost: ToastHost
) : suspend (BaseRespond<String?>) -> Unit {

    override suspend fun invoke(result: BaseRespond<String?>) {
        if (result.isSuccess()) {
            baseActivity.exitFromProfile()
        } else {
            // On failure the user stays in the profile and sees the response's error message.
            toastHost.show(result.getErrorMessage())
        }
    }
}
