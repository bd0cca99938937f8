/*
 * ViewModel that turns a map point into a readable address, plus an arrival time and a list of
 * popular addresses near it, and publishes them through LiveData. On creation it loads FAQ
 * entries, the support phone, the client profile and support problems into shared settings and
 * globals. searchAddresses stores the point and calls loadFromCache, which cancels earlier jobs.
 * It first looks for a cached Room address near the point, otherwise decodes the point through the
 * API and caches the result. processAddressInfo then writes the address into shared Variables
 * according to the sheet state and pick mode, and the address and popular list are posted together
 * once both have arrived.
 */
package ru.gardador.design.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.runThread
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.data.RoomPopularAddress
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.room.repos.PopularAddressesRepo
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.RegexUtils
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.extensions.findNearObject
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.Variables

/**
 * Each construction writes itself into INSTANCE, so the most recently created model replaces any
 * earlier one there.
 */
class SearchModel(private val apiUtils: ApiUtils, private val settingUtils: SettingUtils, private val addressesDao: AddressesRepo, private val popularAddressesDao: PopularAddressesRepo) : ViewModel() {
    /**
     * Handles for the address-lookup, arrival-time and popular-address coroutines started by
     * loadFromCache, kept so that cancelThreads can stop them before a new search begins.
     */
    private var lastSearchJob: Job? = null
    private var lastSearchJob1: Job? = null
    private var lastSearchJob2: Job? = null

    init {
        loadBaseData()
        INSTANCE = this
    }

    val favouriteAddresses = MutableLiveData<List<AddressData>>(emptyList())
    val arrivalTime = MutableLiveData("")
    val currentAddress = MutableLiveData(DEFAULT_LOADING_SEARCH_ADDRESS)
    /**
     * Latest resolved address for the current search; while it still equals
     * DEFAULT_LOADING_SEARCH_ADDRESS, loadPopularAddresses holds its results back from the
     * LiveData.
     */
    private var savedAddress = DEFAULT_LOADING_SEARCH_ADDRESS
    private var lastPoint = GeoPoint()
    /**
     * processAddressInfo posts only when this is true, so whichever of the address and the popular
     * list arrives second publishes both.
     */
    private var savedFavouriteAddressesIsLoaded = false
    /**
     * Popular addresses from the last response, reposted by processAddressInfo once the address
     * resolves.
     */
    private var savedFavouriteAddress = mutableListOf<AddressData>()

    companion object {
        // Volatile so that a write from one thread is seen by readers on other threads.
        @Volatile
        var INSTANCE: SearchModel? = null
        const val DEFAULT_LOADING_SEARCH_ADDRESS = "Уточняем..."
    }

    suspend fun removeAddress(name: String?) {
        withContext(Dispatchers.IO) {
            // A null name does nothing.
            name?.let { popularAddressesDao.removeByName(it) }
        }
    }

    suspend fun addAddress(data: FavouriteAddress) {
        withContext(Dispatchers.IO) {
            // The favourite is stored with the user position as it stands at the moment of the
            // call.
            val last = ApiVariables.userPosition
            popularAddressesDao.insert(RoomPopularAddress.from(data, last))
        }
    }

    private fun loadBaseData() {
        if (INSTANCE == null)
            INSTANCE = this
        // The four requests run one after another in one coroutine; each collect must finish
        // before the next request starts, so a flow that never completes would hold back the rest.
        viewModelScope.launch(Dispatchers.IO) {
            apiUtils.getFaqInfo().collect {
                val data = it.result ?: emptyList()
                // The contents of the shared list are replaced, not the list reference.
                ApiVariables.questions.run {
                    clear()
                    addAll(data)
                }
            }
            apiUtils.getSupportPhone().collect {
                val phone = it.result?.phone ?: ""
                settingUtils.applySettings { supportPhone = phone }
            }
            apiUtils.getClientInfo().collect {
                val data = it.result
                data?.let {
                    ApiVariables.userInfo = data
                    // Every non-digit is stripped, so "+7 (900) 123-45-67" becomes "79001234567";
                    // a login with no digits leaves the stored userPhone unchanged.
                    val phone = "[^0-9]".toRegex().replace(data.userLogin, "")
                    settingUtils.applySettings {
                        userName = data.name
                        userEmail = data.email
                        if (phone.isNotBlank())
                            userPhone = phone
                    }
                }
            }

            apiUtils.getSupportProblems().collect {
                val data = it.result ?: emptyList()
                // A failure while clearing is only printed, and the new items are appended anyway.
                try {
                    ApiVariables.problemsList.clear()
                } catch (e: Exception) {
                    ExceptionCatcher.print(e)
                }
                ApiVariables.problemsList.addAll(data)
            }
        }
    }

    fun searchAddresses(point: GeoPoint) {
        if (INSTANCE == null)
            INSTANCE = this
        lastPoint = point
        loadFromCache()
    }

    fun cancelThreads() {
        lastSearchJob?.cancel()
        lastSearchJob1?.cancel()
        lastSearchJob2?.cancel()
    }

    @JvmOverloads
    fun loadFromCache(canIgnoreSheetState: Boolean = false) {
        LogUtils.saveLog("SearchModelImpl", "Loading from cache $canIgnoreSheetState")
        // With the flag set, no lookup happens: after 800 ms the map is told to jump to the user's
        // position, and the method returns before touching the jobs or the LiveData.
        if (canIgnoreSheetState) {
            runThread {
                delay(800L)
                MapSaves.instance.MAP_FAST_MOVE_GEO_POINT.postValue(ApiVariables.userPosition)
            }
            return
        }
        if (INSTANCE == null)
            INSTANCE = this
        // Copied so the jobs of this run keep their point even if a later searchAddresses call
        // changes lastPoint.
        val lastPoint1 = lastPoint
        // Reset so that popular results arriving before the new address are held back.
        savedAddress = DEFAULT_LOADING_SEARCH_ADDRESS
        cancelThreads()
        // The sheet category is read once, and every job below works from this snapshot.
        val currentSheetCategory = Variables.instance.savedCurrentSheetCategory

        lastSearchJob = runThread {
            // Outputs are cleared first so that values from the previous point are not shown.
            arrivalTime.postValue("")
            favouriteAddresses.postValue(emptyList())
            currentAddress.postValue(DEFAULT_LOADING_SEARCH_ADDRESS)
            LogUtils.saveLog("SearchModelImpl", "Loading search job $currentSheetCategory")
            // The address is looked up only for the None and SelectPointOnMap sheets; for other
            // sheets this job just clears the outputs.
            if (listOf(BottomSheetEnums.None, BottomSheetEnums.SelectPointOnMap).contains(currentSheetCategory)) {
                val addr = searchAddressFromRoom(lastPoint1)
                if (addr != null) {
                    processAddressInfo(lastPoint1, addr.toAddressToFull(), addr.comments)
                } else {
                    // Because the next loadFromCache cancels this job, points changed again within
                    // these 800 ms never reach the geocoding request.
                    delay(800L)
                    LogUtils.saveLog("searchAddressFromGeo", "Loading address from point")
                    // The decode runs inside lastSearchJob, so cancelThreads stops it together
                    // with the rest of this run.
                    withContext(Dispatchers.IO) {
                        apiUtils.decode(lastPoint1, "Search model 191").onEach {
                            // A null result keeps the loading placeholder shown.
                            if (it == null) {
                                currentAddress.postValue(DEFAULT_LOADING_SEARCH_ADDRESS)
                            } else {
                                saveToRoom(it)
                                processAddressInfo(lastPoint1, it.toAddressToFull(), it.comments ?: emptyList())
                            }
                        }.handleCatchAndCollect()
                    }
                }
            }
        }
        // Arrival time and popular addresses are fetched only on the None sheet; every other sheet
        // gets the fixed arrival time "5".
        if (currentSheetCategory == BottomSheetEnums.None) {
            lastSearchJob1 = runThread {
                delay(500L)
                apiUtils.getArrivalTime(lastPoint1).onEach {
                    it.result?.arrivalTime?.let { arrivalTime.postValue(it) }
                }.handleCatchAndCollect()
            }

            lastSearchJob2 = runThread {
                // Cleared so that processAddressInfo waits for the new list instead of reposting
                // the old one.
                savedFavouriteAddressesIsLoaded = false
                getPopularAddresses(lastPoint1)
            }
        } else {
            arrivalTime.postValue("5")
        }
    }

    /**
     * Stops only the arrival-time and popular-address jobs; the address lookup keeps running.
     */
    fun disposeSearch12() {
        try {
            lastSearchJob1?.cancel()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        try {
            lastSearchJob2?.cancel()
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    private suspend fun getPopularAddresses(point: GeoPoint) {
        delay(500L)
        loadPopularAddresses(point)
    }

    /**
     * With mustClearItems the saved list is replaced by the response. Otherwise response items
     * matching a saved one by address or point are dropped, and the saved list is appended: a
     * response [A, B] with saved [B'] sharing B's address gives [A, B'].
     */
    private suspend fun loadPopularAddresses(point: GeoPoint, mustClearItems: Boolean = true) {
        apiUtils.getPopularAddresses(point).onEach {
            val data = (it.result ?: emptyList()).toMutableList()
            if (mustClearItems) {
                savedFavouriteAddress.clear()
                savedFavouriteAddress.addAll(data)
            }else {
                savedFavouriteAddress.forEach { item-> data.removeAll { rm-> rm.address == item.address || rm.geoPoint==item.geoPoint } }
                data.addAll(savedFavouriteAddress)
            }
            savedFavouriteAddressesIsLoaded = true
            // While the address is still unresolved, only the saved list is updated, and
            // processAddressInfo posts it later.
            if (savedAddress != DEFAULT_LOADING_SEARCH_ADDRESS) {
                favouriteAddresses.postValue(data)
                currentAddress.postValue(savedAddress)
                saveItems(data, point)
            }
        }.handleCatchAndCollect()
    }


    private suspend fun saveItems(items: List<AddressData>, searchPoint: GeoPoint) {
        // Nothing is stored here.
    }

    private suspend fun searchAddressFromRoom(point: GeoPoint): RoomAddress? {
        return addressesDao.findNearObject(point)
    }

    private fun saveToRoom(info: AddressData) {
        // Launched in viewModelScope rather than in the search job, so cancelThreads does not stop
        // the cache write once it has started.
        viewModelScope.launch(Dispatchers.IO) {
            val loaded = searchAddressFromRoom(info.geoPoint)
            // If a cached entry lies near the decoded point, it is overwritten with the decoded
            // fields and inserted; otherwise a new RoomAddress is built.
            val newData = loaded?.apply {
                this.cityId = info.cityId ?: ""
                this.address = info.address
                this.cityName = info.cityName
                this.geoPoint = info.geoPoint.toRoomData()
                this.comments = info.comments ?: emptyList()
            } ?: RoomAddress.from(info)
            addressesDao.insert(newData)
        }
    }

    private fun processAddressInfo(point: GeoPoint, info: AddressToFull, comments: List<String>) {
        val newAddress = RegexUtils.instance.correctAddress(info.address)
        AppVars.instance.currentPinAddress = info
        // A result equal to the placeholder skips the shared-variable updates, but it is still
        // stored in savedAddress.
        if (newAddress != DEFAULT_LOADING_SEARCH_ADDRESS) {
            Variables.instance.lastKnowAddress = newAddress
            // The location-derived origin is updated only while no sheet is open, or while an
            // order is created or awaiting a rating.
            if (listOf(BottomSheetEnums.None, BottomSheetEnums.OrderIsCreated, BottomSheetEnums.OrderWaitRate).contains(Variables.instance.savedCurrentSheetCategory)) {
                Variables.instance.addressFromLocation = info
                Variables.instance.addressFromPoint(point, newAddress, info.cityName)
            }
        }
        savedAddress = newAddress

        if (savedFavouriteAddressesIsLoaded) {
            currentAddress.postValue(newAddress)
            favouriteAddresses.postValue(savedFavouriteAddress.toList())
        }
        when(Variables.instance.pickMapPointBackStack){
            // info takes the favourite's existing name before it is copied into the saved
            // favourite, so picking a point keeps that name.
            SelectPointStack.FromFavouriteAddress -> {
                info.name = Variables.instance.savedFavouriteAddress.name
                Variables.instance.savedFavouriteAddress.populate(info)
            }
            else->{}
        }
        // The pick mode decides where the address goes. FromAddress sets the origin, ToAddress
        // replaces the whole destination list with this single entry, and NewToAddress only
        // buffers it.
        when(Variables.instance.pickMapPointCalledFromOrderIdef){
            PickMapPointCaller.FromAddress -> {
                Variables.instance.addressFromPoint(point, newAddress, info.cityName)
            }
            PickMapPointCaller.ToAddress ->{
                val addressData = AddressToFull(point, info.cityName, info.cityId ?: "", newAddress, info.name ?: "")
                Variables.instance.addressesToList.clear()
                Variables.instance.addressesToList.add(addressData)
            }
            PickMapPointCaller.NewToAddress ->{
                val addressData = AddressToFull(point, info.cityName, info.cityId ?: "", newAddress, info.name ?: "")
                Variables.instance.bufferedAddressTo = addressData
            }
            else->{}
        }

    }

    /**
     * Stops the three search jobs when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        cancelThreads()
    }
}
