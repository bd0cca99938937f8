/*
 * Sends one request synchronously and turns its outcome into a BaseRespond of address search
 * results. The URL and raw body are logged first. A body flagged by bodyContainsError becomes
 * error 2000, and any other body is parsed by Gson. Every Exception is logged, printed and turned
 * into an error value, so callers never see it thrown.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.SearchAddressResult
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.sendSearchPopularAddressesRequest(
    request: Request,
    tag: String
): BaseRespond<List<SearchAddressResult>> = try {

    LogUtils.saveLog("sendRequest", request.url().url().toString())

    val body = getClient().newCall(request).execute().body()!!.string()

    LogUtils.saveLog(tag, body)

    if (bodyContainsError(body)) {
        BaseRespond.error(2000, "Сервер недоступен")
    } else {
        val type = SearchPopularAddressesTypeToken().type

        // An empty body makes fromJson return null, so the !! throws into the generic catch, which
        // yields BaseRespond.error().
        gson.fromJson<BaseRespond<List<SearchAddressResult>>>(body, type)!!
    }

} catch (e: SocketTimeoutException) {

    LogUtils.saveLog(tag, e.getString())
    ExceptionCatcher.print(e)
    BaseRespond.error(3000, "Время ожидания истекло")

} catch (e: JsonSyntaxException) {

    LogUtils.saveLog(tag, e.getString())
    ExceptionCatcher.print(e)
    BaseRespond.error(1000)

} catch (e: Exception) {

    LogUtils.saveLog(tag, e.getString())
    ExceptionCatcher.print(e)

    // Connection failures share code 2000 with a flagged body.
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
