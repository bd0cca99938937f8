/*
 * Follows the same flow as the other send helpers, typed for the add-rate reply. It logs the
 * request URL, executes the call synchronously, logs the body, rejects bodies that
 * bodyContainsError flags, and then parses with RateOrderSendRequestType.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.rateOrderSendRequest(request: Request, tag: String): BaseRespond<String> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseString = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, responseString)

        // The early return leaves the function directly, skipping gson, and reuses the 2000 code
        // given to unreachable hosts.
        if (bodyContainsError(responseString)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }

        gson.fromJson<BaseRespond<String>>(responseString, RateOrderSendRequestType().type)!!
    } catch (socketTimeout: SocketTimeoutException) {
        LogUtils.saveLog(tag, socketTimeout.getString())
        ExceptionCatcher.print(socketTimeout)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (jsonSyntax: JsonSyntaxException) {
        LogUtils.saveLog(tag, jsonSyntax.getString())
        ExceptionCatcher.print(jsonSyntax)
        BaseRespond.error(1000)
    } catch (common: Exception) {
        LogUtils.saveLog(tag, common.getString())
        ExceptionCatcher.print(common)
        // ConnectException and UnknownHostException share code 2000. Other failures, including a
        // null body or a null parse result, get the default error.
        when (common) {
            is ConnectException -> BaseRespond.error(2000, "Сервер недоступен")
            is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
