package ru.gardador.api.utils.modules

import dagger.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.DriverArrivalTime
import ru.gardador.api.data.api.SyncData
import ru.gardador.api.data.api.user.UserInfo
import ru.gardador.api.defaultFlow

@Module
class ApiUtils(private val apiUrl: String) {

    fun setUseCashback(canUse: Boolean): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=setUseCashbackFunds"
        // A Boolean is written as a bare JSON literal, e.g. `{ "use_cashback_funds": true }`.
        val body = "{ \"use_cashback_funds\": $canUse }"
        val getOrdersRequest = buildRequestPost(url, body, true)

        // The request runs on Dispatchers.IO, but emit stays outside withContext because a Flow
        // must emit in its collector's context; emitting inside would break that rule.
        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "setUseCashback")
        }

        emit(respond)
    }

    fun getClientInfo(): Flow<BaseRespond<UserInfo>> = defaultFlow {
        val url = "${apiUrl}client"
        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<UserInfo> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "getClientInfo")
        }

        emit(respond)
    }

    fun deleteAccount(): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=deleteAccount"
        // The POST is sent with an empty body; the action is in the query string.
        val getOrdersRequest = buildRequestPost(url, "", true)

        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "deleteAccount")
        }

        emit(respond)
    }

    fun sync(): Flow<BaseRespond<SyncData>> = defaultFlow {
        val url = "${apiUrl}client/sync"
        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<SyncData> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "sync")
        }

        emit(respond)
    }

    fun sendUserAddressFromGeoPoint(
        currentLatitude: Float,
        currentLongitude: Float
    ): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/address/?action=setLocation"
        // Float.toString fills in the numbers, so only about 7 significant digits are sent
        // (55.755826 can become 55.755825).
        val body = """{ "latitude": $currentLatitude, "longitude": $currentLongitude}"""

        val getOrdersRequest = buildRequestPost(url, body, true)

        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "sendUserGeoPoint")
        }

        emit(respond)
    }

    fun getArrivalTime(
        currentPosition: GeoPoint
    ): Flow<BaseRespond<DriverArrivalTime?>> = getArrivalTime(
        currentPosition.latitude,
        currentPosition.longitude
    )

    private fun getArrivalTime(
        currentLatitude: Float,
        currentLongitude: Float
    ): Flow<BaseRespond<DriverArrivalTime?>> = defaultFlow {
        // The coordinates go unencoded in the query string. Float text uses only digits, '.', '-'
        // and 'E', so no escaping is needed.
        val url = "${apiUrl}client/address/?action=getArrivalTime" +
                "&latitude=$currentLatitude" +
                "&longitude=$currentLongitude"

        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<DriverArrivalTime?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "getArrivalTime")
        }

        emit(respond)
    }

}
