/*
 * Builds the app's view models from shared API, settings, database and location dependencies. Each
 * model gets only the pieces it needs, for example the address repositories taken from roomUtils.
 */
package ru.gardador.design.models

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.RoomUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.utils.LocationHelper

class ModelFactory(
    private val apiUtils: ApiUtils,
    private val settingUtils: SettingUtils,
    private val roomUtils: RoomUtils,
    private val locationHelper: LocationHelper,
    private val toastHost: ToastHost
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Branches are checked in order with isAssignableFrom, so a request for a supertype of a
        // listed model gets the first match. Unlisted classes throw IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(SyncModel::class.java) ->
                SyncModel(apiUtils, settingUtils, locationHelper, toastHost, roomUtils) as T
            modelClass.isAssignableFrom(SearchModel::class.java) ->
                SearchModel(apiUtils, settingUtils, roomUtils.addressesRepo,roomUtils.popularAddressesRepo) as T
            modelClass.isAssignableFrom(AggregatorsModel::class.java) ->
                AggregatorsModel(apiUtils) as T
            modelClass.isAssignableFrom(ApiAddressSearchModel::class.java) ->
                ApiAddressSearchModel(apiUtils, roomUtils.addressesRepo) as T
            else ->
                throw IllegalArgumentException("Unknown ViewModel class name")
        }
    }
}
