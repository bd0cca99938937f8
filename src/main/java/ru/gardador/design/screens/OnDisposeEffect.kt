/*
 * A DisposableEffectResult whose dispose does nothing, so disposal runs no cleanup.
 */
package ru.gardador.design.screens

import androidx.compose.runtime.DisposableEffectResult

private class OnDisposeEffect : DisposableEffectResult {
    override fun dispose() {
    }
}
