/*
 * Holds address search state for a screen. Popular addresses from the API and text search through
 * the Yandex search helper both publish into the same two LiveData fields. Both searches share one
 * job slot, so starting either cancels the other, and clearing the model cancels whatever is still
 * running.
 */
package ru.gardador.design.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.runThread
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.convertToAddressExt
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.extensions.findNearObject
import ru.gardador.design.utils.SortUtils
import ru.gardador.design.utils.yandex.YandexIosSearch
import ru.gardador.design.utils.yandex.YandexUtils
import ru.gardador.design.utils.yandex.YandexUtilsFactory

class ApiAddressSearchModel(private val apiUtils: ApiUtils, private val addressesRepo: AddressesRepo) : ViewModel() {

    /**
     * Only the latest search runs; each entry point cancels the previous job before replacing it.
     */
    private var searchJob: Job? = null

    val addresses = MutableLiveData<List<AddressSearchDataExt>>(emptyList())
    val isLoading = MutableLiveData(false)

    private val yandexUtils: YandexUtils = YandexUtilsFactory.getInstance()

    /**
     * Looks up a stored address near the point; distanceFraction defaults to 5.0 and is passed to
     * the repository unchanged.
     */
    suspend fun findNear(point: GeoPoint, distanceFraction:Double = 5.0): RoomAddress? = addressesRepo.findNearObject(point, distanceFraction)

    fun getPopularAddresses() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            isLoading.postValue(true)
            // Each emission replaces the list with the converted results in ascending distance,
            // and a null result becomes an empty list; on failure only the loading flag is reset,
            // so the previous list stays.
            apiUtils.getSearchPopularAddresses("").onEach {
                addresses.postValue(it.result.orEmpty().convertToAddressExt()
                    .sortedBy { item -> item.distance })
                isLoading.postValue(false)
            }.handleCatchAndCollect { isLoading.postValue(false) }
        }
    }

    private fun sortAddressesAndPost(it: List<AddressSearchDataExt>, query: String) {
        val list = SortUtils.getInstance().sortItems(query, it)
        addresses.postValue(list)
        isLoading.postValue(false)
    }

    /**
     * Stops any pending search so it cannot post results after the model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        searchJob?.cancel()
    }

    /**
     * The default fromPoint is read from ApiVariables when the call is made, not when the model is
     * created.
     */
    fun searchAddress(query: String, fromPoint: GeoPoint = ApiVariables.userPosition) {
        searchJob?.cancel()
        isLoading.postValue(true)
        // Clears the old results at once, so the previous query's matches are not shown while the
        // new one waits.
        addresses.postValue(listOf())
        // Cancelling this job during the 500 ms delay drops the query, so a burst of calls
        // searches only the last input.
        searchJob = runThread {
            // debounce input before querying
            delay(500L)
            // Results are posted as the helper delivers them, without the distance sort used for
            // popular addresses.
            YandexIosSearch.getInstance().search(query, fromPoint) {
                addresses.postValue(it)
                isLoading.postValue(false)
            }
        }
    }
}
