/*
 * Turns a promo-code activation response into UI state. A failure fills and opens the error
 * dialog. A success opens the dialog with the server's message or shows a toast.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.runtime.MutableState

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeActivator
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R

internal suspend fun handlePromocodeResult(
    respond: BaseRespond<PromoCodeActivator>,
    toastHost: ToastHost,
    dialogTitle: MutableState<String>,
    dialogMessage: MutableState<String>,
    showDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    if (respond.isFail()) {
        dialogTitle.value = "Ошибка"
        dialogMessage.value = respond.getErrorMessage()
        showDialog.value = true
    } else {
        // Если сервер вернул message, показываем его в Dialog; иначе Toast.
        dialogTitle.value = ""
        // A null result, a null message or a message of only spaces falls to the toast branch.
        val msg = respond.result?.message.orEmpty()
        if (msg.isNotBlank()) {
            dialogMessage.value = msg
            showDialog.value = true
        } else {
            toastHost.show(R.string.promo_activated)
        }
    }
    // Runs after both branches, so loading stops even on failure.
    isLoading.value = false
}
