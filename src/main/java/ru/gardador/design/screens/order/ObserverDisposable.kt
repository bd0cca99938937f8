/*
 * Returned from a Compose DisposableEffect so that leaving composition removes the lifecycle
 * observer from the lifecycle it was added to.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
