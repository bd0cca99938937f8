/*
 * Sends a prepared request through the shared client, logs the URL and raw body, and turns the
 * reply into a BaseRespond of CanUseCashback. Failures come back as error responds rather than
 * thrown: 2000 for bodyContainsError, ConnectException and UnknownHostException, 3000 for
 * timeouts, 1000 for malformed JSON, and the default error otherwise.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.CanUseCashback
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.sendCanUseCashbackRequest(
    request: Request,
    tag: String
): BaseRespond<CanUseCashback> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // A missing body fails the !! and falls to the generic catch, which returns
        // BaseRespond.error().
        val responseBody = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, responseBody)
        if (bodyContainsError(responseBody)) return BaseRespond.error(2000, "Сервер недоступен")
        // The anonymous subclass keeps CanUseCashback in the runtime type, which erasure would
        // otherwise drop.
        val type = object : TypeToken<BaseRespond<CanUseCashback>>() {}.type
        gson.fromJson<BaseRespond<CanUseCashback>>(responseBody, type)!!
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
