/*
 * Holds the partner aggregators for the active order and the screen state around them, as LiveData
 * that views observe. loadAggregators fetches the list once. sendOrderToAggregator marks a partner
 * as called, shows a status at once and starts a shared polling job; that job keeps re-fetching
 * the list and overlays status text for called partners. cancelOrderAggregator shows a canceling
 * status and drops the partner from the called set once the server reports success. Every request
 * uses Variables.instance.activeOrderId as it is at call time, and dispose resets all state and
 * stops polling.
 */
package ru.gardador.design.models

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.runThread
import ru.gardador.api.data.api.aggregator.AggregatorData
import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

class AggregatorsModel(private val apiUtils: ApiUtils) : ViewModel(), Disposable {
    val isLoading = MutableLiveData<Boolean>(true)
    val discountMessage = MutableLiveData("")
    val errorMessage = MutableLiveData<String>("")
    val aggregators = MutableLiveData<List<AggregatorData>>(listOf())
    /**
     * Ids of partners with a request sent or a call running. A copy-on-write list lets the polling
     * job iterate it while other coroutines add or remove ids, without
     * ConcurrentModificationException.
     */
    internal var activeAggregatorsIds: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Handle of the polling job. A non-null value means a poller exists, and runSyncLoop then
     * returns without starting a second one.
     */
    private var syncLoop: Job? = null

    companion object {
        const val STATUS_CREATING_ORDER = "Отправляем запрос..."
        const val STATUS_SEARCH_ORDER = "Идет поиск автомобиля..."
        const val STATUS_CANCELING_ORDER = "Отменяем заказ"
    }

    fun loadAggregators() {
        // postValue is used so updates can come from any thread. The value reaches observers
        // later, so reading .value straight after may still give the old one.
        isLoading.postValue(true)
        viewModelScope.launch {
            apiUtils.getAggregators(Variables.instance.activeOrderId).onEach {
                // A null result clears the list and the message rather than keeping the previous
                // data.
                aggregators.postValue(it.result?.partners ?: listOf())
                discountMessage.postValue(it.result?.discountMessage ?: "")
                isLoading.postValue(false)
            }.handleCatchAndCollect { isLoading.postValue(false) }
        }
    }

    fun sendOrderToAggregator(aggregatorId: String) {
        if (aggregatorId.isBlank()) return
        // A partner already in the called set is ignored, so repeated taps send only one request.
        if (activeAggregatorsIds.contains(aggregatorId)) return
        var aggs = aggregators.value?.toMutableList() ?: mutableListOf()
        val indexToUpdate = aggs.indexOfFirst { it.partnerId == aggregatorId }
        if (indexToUpdate >= 0) {
            val agg = aggs[indexToUpdate]
            // Only a partner with no status text gets the sending text; a status the server
            // already gave is kept.
            if (agg.orderStatusName.isBlank()) {
                aggs[indexToUpdate] = agg.copy(
                    _orderStatusName = STATUS_CREATING_ORDER
                )
            }
        }
        // The id is added before the request, so polling overlays its status before the server
        // answers. A failed response removes it again.
        activeAggregatorsIds.add(aggregatorId)
        SyncProtoRes.HAS_AGGREGATORS_CALLS = activeAggregatorsIds.isNotEmpty()
        aggregators.postValue(aggs)

        // Every call after the first reuses the poller already started.
        runSyncLoop()

        viewModelScope.launch {
            apiUtils.createAggregatorOrder(Variables.instance.activeOrderId, aggregatorId)
                .onEach {
                    if (!it.isSuccess()) {
                        errorMessage.postValue(it.getErrorMessage())
                        activeAggregatorsIds.remove(aggregatorId)
                    }
                }.handleCatchAndCollect()
        }
    }

    // Polls the aggregators every 5 seconds and refreshes the status of active calls
    private fun runSyncLoop() {
        if (syncLoop != null) return
        syncLoop = runThread {
            while (true) {
                apiUtils.getAggregators(Variables.instance.activeOrderId).onEach { res ->
                    var aggs = res.result?.partners?.toMutableList() ?: mutableListOf()
                    SyncProtoRes.HAS_AGGREGATORS_CALLS = activeAggregatorsIds.isNotEmpty()
                    if (activeAggregatorsIds.isNotEmpty()) {
                        activeAggregatorsIds.forEach { aggId ->
                            val indexToUpdate = aggs.indexOfFirst { it.partnerId == aggId }
                            if (indexToUpdate >= 0) {
                                val agg = aggs[indexToUpdate]
                                if (agg.orderStatusId == "0") {
                                    aggs[indexToUpdate] =
                                        agg.copy(_orderStatusName = STATUS_CREATING_ORDER)
                                } else if (agg.orderStatusId == "1") {
                                    aggs[indexToUpdate] =
                                        agg.copy(_orderStatusName = STATUS_SEARCH_ORDER)
                                }
                            }
                        }
                    }
                    aggregators.postValue(aggs)
                }.handleCatchAndCollect()
                delay(5000)
            }
        }
    }

    fun cancelOrderAggregator(aggregatorId: String) {
        SyncProtoRes.HAS_AGGREGATORS_CALLS = activeAggregatorsIds.isNotEmpty()
        // A blank id leaves the list untouched and sends no request.
        if (aggregatorId.isBlank()) return
        var aggs = aggregators.value?.toMutableList() ?: mutableListOf()
        val indexToUpdate = aggs.indexOfFirst { it.partnerId == aggregatorId }
        if (indexToUpdate >= 0) {
            val agg = aggs[indexToUpdate]
            aggs[indexToUpdate] = agg.copy(
                _orderStatusName = STATUS_CANCELING_ORDER
            )
        }
        aggregators.postValue(aggs)

        viewModelScope.launch {
            apiUtils.cancelAggregatorOrder(Variables.instance.activeOrderId, aggregatorId)
                .onEach {
                    if (it.isSuccess()) {
                        // On success the id leaves the called set, so the next poll shows the
                        // server's status name unchanged. On failure the id stays, and the next
                        // poll replaces the canceling text.
                        activeAggregatorsIds.remove(aggregatorId)
                    } else {
                        errorMessage.postValue(it.getErrorMessage())
                    }
                }
                .handleCatchAndCollect()
        }
    }

    override fun dispose() {
        // Restores the same values the fields start with, so the model can be reused after
        // dispose.
        this.aggregators.postValue(listOf())
        this.activeAggregatorsIds.clear()
        this.discountMessage.postValue("")
        this.isLoading.postValue(true)
        this.errorMessage.postValue("")

        syncLoop?.cancel()
        // Clearing the handle lets a later sendOrderToAggregator start a fresh poller.
        syncLoop = null
    }

    override fun onCleared() {
        super.onCleared()
        Log.d("AGGREG_MODEL", "on cleared")
        dispose()
    }
}
