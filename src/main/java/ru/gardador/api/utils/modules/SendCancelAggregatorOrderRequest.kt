/*
 * Executes the cancel request with OkHttp's blocking execute and saves the URL and the body to the
 * log under separate tags. It then parses a BaseRespond whose data is a String.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.sendCancelAggregatorOrderRequest(
    request: Request,
    tag: String
): BaseRespond<String> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseBody = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, responseBody)
        // This check runs before parsing, so a body it flags returns 2000 at once without reaching
        // Gson. The return leaves the whole function.
        if (bodyContainsError(responseBody)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        val type = object : TypeToken<BaseRespond<String>>() {}.type
        // For an empty body Gson yields null, so !! throws NullPointerException. Only the last
        // catch takes it, giving BaseRespond.error().
        gson.fromJson<BaseRespond<String>>(responseBody, type)!!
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
        if (e is ConnectException || e is UnknownHostException) {
            BaseRespond.error(2000, "Сервер недоступен")
        } else {
            BaseRespond.error()
        }
    }
}
