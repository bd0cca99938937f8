/*
 * Handles a Throwable by showing the invite-link failure toast and clearing the loading flag. The
 * error itself is ignored.
 */
package ru.gardador.design.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import ru.gardador.api.interfaces.ToastHost

internal class PreloadErrorHandler(
    private val toastHost: ToastHost,
    private val isLoading: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    override fun invoke(p1: Throwable) {
        toastHost.show("Не удалось создать ссылку приглашение")
        isLoading.value = false
    }
}
