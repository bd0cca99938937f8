/*
 * Implements a Compose disposable-effect result that disposes the aggregators model when the
 * effect leaves composition, then resets the shared aggregators-calls flag.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.runtime.DisposableEffectResult
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.models.AggregatorsModel
import ru.gardador.design.prefs.SyncProtoRes

class AggregatorsDisposeResult(
    private val aggregatorsModel: AggregatorsModel
) : DisposableEffectResult {
    override fun dispose() {
        try {
            aggregatorsModel.dispose()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }

        // This runs after the try/catch, so the flag is cleared even when disposing the model
        // throws.
        SyncProtoRes.HAS_AGGREGATORS_CALLS = false
    }
}
