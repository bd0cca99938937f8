package ru.gardador.api.utils.modules

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import dagger.Module
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request
import okhttp3.Response
import ru.gardador.api.defaultFlow
import ru.gardador.api.getString
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.SearchAddressResult
import ru.gardador.api.data.yandex.YCallResponse
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.EncryptionUtils
import ru.gardador.api.utils.ExceptionCatcher

// This file shows part of the ApiUtils class: the address search, the geocoder
// decoding flows and the device metric request. The members it uses from other parts:
//   suspend fun buildRequestPost(url: String, body: String, needAuth: Boolean): Request
//   fun getClient(): OkHttpClient
//   suspend fun buildRequestGet(url: String, needAuth: Boolean): Request
//   sendRequest(request, tag): BaseRespond<T>, runs the request on Dispatchers.IO
@Module
class ApiUtils(val apiUrl: String, private val gson: Gson) {

    fun getSearchPopularAddresses(query: String): Flow<BaseRespond<List<SearchAddressResult>>> {
        return defaultFlow {
            val url = "${apiUrl}client/address/?action=searchAddress&query=$query"
            val request = buildRequestGet(url, true)
            val respond = sendRequest<List<SearchAddressResult>>(request, "searchAddress")
            emit(respond)
        }
    }

    private fun md5(body: String): String {
        return EncryptionUtils.md5(body, body)
    }

    fun decode(
        point: GeoPoint,
        reason: String,
        maxResults: Int = 1,
        useKindHouse: Boolean = true
    ): Flow<AddressData?> {
        // The whole body, including the retry, runs on the IO dispatcher.
        return flow<AddressData?> {
            val decoderResponse = callDecoder(point, reason, maxResults, useKindHouse)
            val data =
                if (decoderResponse == null || decoderResponse.itemsCount != 0) //если нашли даже примерный адрес
                    AddressData.from(
                        decoderResponse?.buildSimpleItem()
                    )
                else //если не получилось найти по-умному, просто ищем
                    AddressData.from(
                        callDecoder(point, reason, maxResults, false)?.buildSimpleItem()
                    )
            // The result carries the requested point rather than the one the geocoder matched;
            // nothing is set when no address was built.
            data?.geoPoint = point
            emit(data)
        }.flowOn(Dispatchers.IO)
    }

    private suspend fun callDecoder(
        point: GeoPoint,
        reason: String,
        maxResults: Int = 1,
        useKindHouse: Boolean = true
    ): YCallResponse? {
        if (ExceptionCatcher.ENABLE_LOGGING) {
            LogUtils.run {
                // The counter only advances while logging is enabled, so it numbers logged calls,
                // not all calls.
                decodeRequestCount++
                saveLog("YA_DECODER_CALLER", "calling decoder $decodeRequestCount [$reason]")
            }
        }
        // kind=house limits matches to buildings; results caps the item count at maxResults.
        val url = "https://geocode-maps.yandex.ru/1.x?geocode=${point.toDecoder()}" +
                "&apikey=${ApiVariables.GEOCODER_KEY}&format=json" +
                (if (useKindHouse) "&kind=house" else "") + "&results=$maxResults&lang=ru_RU"
        val request: Request =
            Request.Builder()
                .url(url)
                .get()
                .build()
        // Every failure is logged and turned into null, so callers cannot tell a network error
        // from an unparsable body.
        return withContext(Dispatchers.IO) {
            try {
                val response: Response = getClient().newCall(request).execute()
                // string() reads the whole body into memory and closes it.
                val responseString = response.body.string()
                LogUtils.saveLog("decode", responseString)
                // Gson returns null for an empty body, which callers treat like a failure.
                gson.fromJson<YCallResponse>(
                    responseString,
                    object : TypeToken<YCallResponse>() {}.type
                )
            } catch (e: UnknownHostException) {
                ExceptionCatcher.print(e)
                LogUtils.saveLog("decode", e.getString())
                null
            } catch (e: SocketTimeoutException) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            } catch (e: JsonSyntaxException) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            } catch (e: Exception) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            }
        }.also {
            // Runs for null results too, logging the text "null".
            LogUtils.saveLog(
                "decode",
                it?.response?.collection?.metadata.toString()
            )
        }
    }

    fun sendDeviceMetricId(deviceId: String): Flow<BaseRespond<String>> {
        return defaultFlow {
            val url = "${apiUrl}client/analytics"
            val params = "{ \"app_metrica_device_id\": \"${deviceId}\" }"
            val request = buildRequestPost(url, params, true)
            val respond = sendRequest<String>(request, "sendDeviceMetricId")
            emit(respond)
        }
    }

    fun decode(point: GeoPoint, reason: String): Flow<AddressData?> {
        return decode(point,reason,1,true)
    }

    fun decode(point: GeoPoint, reason: String, maxResults: Int): Flow<AddressData?> {
        return decode(point,reason,maxResults,true)
    }
}
