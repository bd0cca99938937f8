/*
 * Executes a prepared card-removal request and reduces every outcome to a BaseRespond<String>,
 * parsing the reply through RemoveCardSendRequestType. The call blocks the current thread, so
 * callers choose the dispatcher.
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

suspend fun ApiUtils.removeCardSendRequest(request: Request, tag: String): BaseRespond<String> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseString = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, responseString)

        if (bodyContainsError(responseString)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }

        // If gson yields null, the !! throws and the general catch returns BaseRespond.error().
        gson.fromJson<BaseRespond<String>>(responseString, RemoveCardSendRequestType().type)!!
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
        when (common) {
            is ConnectException -> BaseRespond.error(2000, "Сервер недоступен")
            is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
