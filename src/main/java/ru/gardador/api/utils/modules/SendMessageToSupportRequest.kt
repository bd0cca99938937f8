/*
 * Runs one prepared OkHttp call and maps it to a BaseRespond<String?>, logging the URL and raw
 * body on the way. Any Exception is logged, printed and turned into a BaseRespond.error value, so
 * callers get an error result rather than a throw.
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

internal suspend fun ApiUtils.sendMessageToSupportRequest(request: Request, tag: String): BaseRespond<String?> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // A missing body throws NullPointerException here, which the generic catch turns into
        // BaseRespond.error().
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)
        // The early return skips JSON parsing and yields code 2000 with the server-unavailable
        // message.
        if (bodyContainsError(body)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        val type = SendMessageToSupportRequestType().type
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
