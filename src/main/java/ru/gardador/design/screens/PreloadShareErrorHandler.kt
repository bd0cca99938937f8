/*
 * Error handler used by preloadAndShareCollector for the invite text request. It shows the failure
 * toast and clears the loading flag, and ignores the Throwable.
 */
package ru.gardador.design.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import ru.gardador.api.interfaces.ToastHost

internal class PreloadShareErrorHandler(
    private val toastHost: ToastHost,
    private val isLoading: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    override fun invoke(p1: Throwable) {
        toastHost.show("Не удалось создать ссылку приглашение")
        isLoading.value = false
    }
}
