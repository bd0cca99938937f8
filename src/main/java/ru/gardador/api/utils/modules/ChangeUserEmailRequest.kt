/*
 * Sends a ready OkHttp request, logs the URL and the reply body, and maps the body through Gson to
 * a BaseRespond<String>. Every failure path logs the exception and prints it via ExceptionCatcher,
 * then returns an error value instead of throwing. Timeouts yield 3000, JSON syntax errors yield
 * 1000, and connect or unknown-host failures yield 2000.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.getString
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.sendChangeUserEmailRequest(
    request: Request,
    tag: String
): BaseRespond<String> {
    try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseBody = client.newCall(request).execute().body()!!.string()

        LogUtils.saveLog(tag, responseBody)

        // bodyContainsError checks the raw body before parsing, so a flagged body returns code
        // 2000 without reaching Gson.
        if (bodyContainsError(responseBody))
            return BaseRespond.error(2000, "Сервер недоступен")

        val type = ChangeUserEmailResponseType().type

        return gson.fromJson<BaseRespond<String>>(responseBody, type)!!
    } catch (e: SocketTimeoutException) {
        LogUtils.saveLog(tag, e.getString())
        ru.gardador.api.utils.ExceptionCatcher.print(e)

        return BaseRespond.error(3000, "Время ожидания истекло")
    } catch (e: JsonSyntaxException) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)

        return BaseRespond.error(1000)
    } catch (e: Exception) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)

        // ConnectException and UnknownHostException are tested here rather than caught separately;
        // both give the same code 2000 as a flagged body.
        return if (e is ConnectException) {
            BaseRespond.error(2000, "Сервер недоступен")
        } else if (e is UnknownHostException) {
            BaseRespond.error(2000, "Сервер недоступен")
        } else {
            BaseRespond.error()
        }
    }
}
