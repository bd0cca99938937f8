package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.Request
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

/**
 * The body of ApiUtils.searchAddressFromGeo: runs searchAddressFromGeoFlow on the flow's collector.
 */
internal fun searchAddressFromGeoBlock(
    isExact: Boolean,
    geoPoint: GeoPoint,
    utils: ApiUtils
): suspend FlowCollector<BaseRespond<List<AddressData>>>.() -> Unit = {
    utils.searchAddressFromGeoFlow(isExact, geoPoint, this)
}

internal suspend fun ApiUtils.searchAddressFromGeoFlow(isExact: Boolean,
                                                       geoPoint: GeoPoint,
                                                       collector: FlowCollector<BaseRespond<List<AddressData>>>) {

    // Encodes the flag as 1 or 0 for the query string.
    val exact = if(isExact){1}else{0}

    // Each parameter starts with "&" because it is appended after action=getAddress; for example,
    // latitude 55.75, longitude 37.61 and exact true give
    // "&latitude=55.75&longitude=37.61&exact=1".
    var getParams = ""
    getParams += "&latitude=${geoPoint.latitude}"
    getParams += "&longitude=${geoPoint.longitude}"
    getParams += "&exact=$exact"


    val url: String = apiUrl + "client/address/?action=getAddress" + getParams
    val request: Request = buildRequestGet(url, true)

    // The blocking execute() runs on Dispatchers.IO. Each catch branch maps its failure to a
    // BaseRespond, so caught failures become values for the emit below rather than exceptions.
    val result = withContext(Dispatchers.IO) {

        return@withContext try {
            LogUtils.saveLog("sendRequest", request.url().url().toString())

            val response = getClient()
                .newCall(request)
                .execute()
                .body()!!
                .string()

            LogUtils.saveLog("searchAddressFromGeo", response)

            // A body flagged by bodyContainsError becomes error 2000 before any parsing, the same
            // code used for connection failures.
            if (bodyContainsError(response)) {
                return@withContext  BaseRespond.error(2000, "Сервер недоступен")
            }

            // The anonymous TypeToken subclass keeps the full List<AddressData> type that erasure
            // would drop, so Gson builds AddressData objects instead of maps.
            val type = object : TypeToken<BaseRespond<List<AddressData>>>() {}.type
            // A null parse result, as Gson returns for an empty body, fails the !! and ends in the
            // generic branch as BaseRespond.error().
            gson.fromJson<BaseRespond<List<AddressData>>>(response, type)!!

        } catch (e: SocketTimeoutException) {
            LogUtils.saveLog("searchAddressFromGeo", e.getString())
            ExceptionCatcher.print(e)
            BaseRespond.error(3000, "Время ожидания истекло")

        } catch (e: JsonSyntaxException) {
            LogUtils.saveLog("searchAddressFromGeo", e.getString())
            ExceptionCatcher.print(e)
            BaseRespond.error(1000)

        } catch (e: Exception) {
            LogUtils.saveLog("searchAddressFromGeo", e.getString())
            ExceptionCatcher.print(e)

            when (e) {
                is ConnectException -> {
                    BaseRespond.error(2000, "Сервер недоступен")
                }

                is UnknownHostException -> {
                    BaseRespond.error(2000, "Сервер недоступен")
                }

                else -> {
                    BaseRespond.error()
                }
            }
        }
    }

    // Emitting after leaving withContext keeps emission in the collector's own context, which Flow
    // requires.
    collector.emit(result)

}
