/*
 * Cancels the order for the aggregator whose id is held in the shared state, then posts an empty
 * string to SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.
 */
package ru.gardador.design.screens.aggregators

import androidx.compose.runtime.MutableState
import ru.gardador.design.models.AggregatorsModel
import ru.gardador.design.prefs.SyncProtoRes

internal class CancelAggregatorAction(
    private val aggregatorsModel: AggregatorsModel,
    private val cancelAggregatorId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        aggregatorsModel.cancelOrderAggregator(
            cancelAggregatorId.value
        )
        SyncProtoRes.SHOW_CANCEL_SEARCH_AGGREGATOR_NAME.postValue("")
    }
}
