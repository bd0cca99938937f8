/*
 * Sends a prepared request for client options and turns the reply into a BaseRespond of
 * ClientOptions, catching exceptions instead of letting them escape. It logs the URL and raw body
 * and blocks on the call. A body that bodyContainsError flags returns code 2000 at once. Any other
 * body is parsed by Gson with the type from ClientOptionsRequestType. Exceptions are logged,
 * passed to ExceptionCatcher and mapped to error results.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal fun ApiUtils.clientOptionsRequest(request: Request, tag: String): BaseRespond<ClientOptions> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // If the response has no body, the !! throws a NullPointerException, which only the
        // generic catch handles, so the caller gets the default error.
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)
        if (bodyContainsError(body)) {
            return BaseRespond.error(
                2000,
                "Сервер недоступен"
            )
        }
        gson.fromJson<BaseRespond<ClientOptions>>(body, ClientOptionsRequestType().getType())!!
    } catch (e: SocketTimeoutException) {
        LogUtils.saveLog(tag, getString(e))
        ExceptionCatcher.print(e)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (e: JsonSyntaxException) {
        LogUtils.saveLog(tag, getString(e))
        ExceptionCatcher.print(e)
        BaseRespond.error(1000)
    } catch (e: Exception) {
        LogUtils.saveLog(tag, getString(e))
        ExceptionCatcher.print(e)
        // A refused connection and an unresolved host both give the same code 2000 message as a
        // flagged body.
        when (e) {
            is ConnectException ->
                BaseRespond.error(2000, "Сервер недоступен")
            is UnknownHostException ->
                BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }


}
