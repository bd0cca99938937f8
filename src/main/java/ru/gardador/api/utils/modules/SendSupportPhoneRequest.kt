/*
 * Fetches the support phone with a blocking call and returns it wrapped in BaseRespond, never
 * throwing an Exception. Raw responses are logged under tag before bodyContainsError is consulted,
 * so bodies treated as errors also stay in the log. Timeouts give 3000, malformed JSON gives 1000,
 * and refused or unresolved connections and flagged bodies give 2000.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.SupportPhone
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.sendSupportPhoneRequest(
    request: Request,
    tag: String
): BaseRespond<SupportPhone> = try {

    LogUtils.saveLog("sendRequest", request.url().url().toString())

    // If body() returns null, the !! throws, and the final catch maps that to BaseRespond.error().
    val body = getClient().newCall(request).execute().body()!!.string()

    LogUtils.saveLog(tag, body)

    if (bodyContainsError(body)) {
        BaseRespond.error(2000, "Сервер недоступен")
    } else {
        val type = SupportPhoneTypeToken().type

        gson.fromJson<BaseRespond<SupportPhone>>(body, type)!!
    }

} catch (e: SocketTimeoutException) {

    // This catch must stay ahead of the Exception catch, which would otherwise absorb timeouts
    // into the default error.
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
