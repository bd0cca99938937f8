/*
 * Builds a popular-destination address query from a GeoPoint, performs the HTTP GET on the IO
 * dispatcher and emits exactly one BaseRespond into the flow, whether the call succeeds or fails.
 * popularAddressesBlock only wraps popularAddressesFlow as the collector lambda. Failures never
 * propagate: an error body, a timeout, malformed JSON, a connection or host failure and any other
 * exception are each turned into a BaseRespond.error result.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

/**
 * The body of ApiUtils.getPopularAddresses: runs popularAddressesFlow on the flow's collector.
 */
internal fun popularAddressesBlock(
    geoPoint: GeoPoint,
    utils: ApiUtils
): suspend FlowCollector<BaseRespond<List<AddressData>>>.() -> Unit = {
    popularAddressesFlow(geoPoint, utils)
}

internal suspend fun FlowCollector<BaseRespond<List<AddressData>>>.popularAddressesFlow(
    geoPoint: GeoPoint,
    utils: ApiUtils
) {
    var data = ""
    // The query string is appended directly after the action name, so coordinates 55.75 and 37.61
    // give "...getPopularAddressTo&latitude=55.75&longitude=37.61".
    data = "${data}&latitude=${geoPoint.latitude}"
    data = "${data}&longitude=${geoPoint.longitude}"
    val url = utils.apiUrl + "client/address/?action=getPopularAddressTo$data"
    val request = utils.buildRequestGet(url, true)
    // The blocking execute runs on Dispatchers.IO, while emit stays outside withContext so the
    // value is emitted in the collector's own context, as Flow requires.
    val respond: BaseRespond<List<AddressData>> = withContext(Dispatchers.IO) {
        try {
            LogUtils.saveLog("sendRequest", request.url().url().toString())
            val call = utils.client.newCall(request).execute()
            // A null body, or a null fromJson result for an empty body, makes !! throw
            // NullPointerException, which falls to the generic catch and yields
            // BaseRespond.error().
            val responseBody = call.body()!!.string()
            LogUtils.saveLog("getPopularAddresses", responseBody)
            //сервер прислал ошибку
            if (utils.bodyContainsError(responseBody))
                return@withContext BaseRespond.error(2000, "Сервер недоступен")
            else
                return@withContext utils.gson.fromJson<BaseRespond<List<AddressData>>>(
                    responseBody, object : TypeToken<BaseRespond<List<AddressData>>>() {}.type
                )!!
        } catch (ste: SocketTimeoutException) {
            LogUtils.saveLog("getPopularAddresses", ste.getString())
            ExceptionCatcher.print(ste)
            return@withContext BaseRespond.error(3000, "Время ожидания истекло")
        } catch (je: JsonSyntaxException) {
            LogUtils.saveLog("getPopularAddresses", je.getString())
            ExceptionCatcher.print(je)
            return@withContext BaseRespond.error(1000)
        } catch (e: Exception) {
            LogUtils.saveLog("getPopularAddresses", e.getString())
            ExceptionCatcher.print(e)
            // Connection refusal and an unresolved host share code 2000 with an error body, and
            // any other exception gets the default error.
            return@withContext when (e) {
                is ConnectException -> BaseRespond.error(2000, "Сервер недоступен")
                is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
                else -> BaseRespond.error()
            }
        }
    }
    emit(respond)
}
