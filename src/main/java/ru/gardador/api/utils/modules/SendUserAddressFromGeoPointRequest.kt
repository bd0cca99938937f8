/*
 * Sends the geo-point address request and returns its body parsed as BaseRespond<String?>, logging
 * the URL and raw response first. Caught exceptions do not escape: timeouts, bad JSON, network
 * failures and all other Exceptions become BaseRespond.error values.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.sendUserAddressFromGeoPointRequest(request: Request, tag: String): BaseRespond<String?> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)
        if (bodyContainsError(body)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        // UserAddressFromGeoPointType supplies the full generic type, since a plain class literal
        // would lose the String? argument.
        val type = UserAddressFromGeoPointType().type
        // Gson returns null for an empty body; the !! then throws NullPointerException, which
        // falls to the generic catch.
        gson.fromJson<BaseRespond<String?>>(body, type)!!
    } catch (throwable: SocketTimeoutException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (throwable: JsonSyntaxException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(1000)
    } catch (throwable: Exception) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        when (throwable) {
            is ConnectException, is UnknownHostException -> {
                BaseRespond.error(2000, "Сервер недоступен")
            }
            else -> BaseRespond.error()
        }
    }
}
