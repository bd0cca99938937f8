/*
 * Applies a promo-code activation response to UI state. A failure toasts its message and flags the
 * error, status 200 raises the activation flag for two seconds, and any other status flags the
 * error only when its message is non-blank.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeActivator
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.prefs.Variables

internal suspend fun handlePromocodeResult(
    respond: BaseRespond<PromoCodeActivator>,
    toastHost: ToastHost,
    showError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    when {
        respond.isFail() -> ({
            toastHost.show(respond.getErrorMessage())
            showError.value = true
        })()
        // This is checked after isFail, so a failed response with status 200 takes the error
        // branch.
        respond.status == 200 -> {
            Variables.instance.promoIsActivated.postValue(true)

            // Reset the activation flag after a short delay
            val IO = CoroutineScope(Dispatchers.IO)
            IO.launch {
                delay(2000)
                Variables.instance.promoIsActivated.postValue(false)
            }

        }
        else -> {
            // A null result or message becomes empty, which counts as blank and leaves showError
            // unchanged.
            val message = respond.result?.message ?: ""
            if (message.isNotBlank()) showError.value = true
        }
    }

    // This runs after every branch, so loading also ends on failure.
    isLoading.value = false
}
