/*
 * Requests price estimates and returns them as a BaseRespond of EstimationPrices, blocking until
 * the reply arrives. It logs the URL, then the raw body. A flagged body returns code 2000 early.
 * Otherwise Gson parses the body with EstimationPriceRequestType. Every caught exception is logged
 * and reported, then mapped to an error result.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.EstimationPrices
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal fun ApiUtils.estimationPriceRequest(request: Request, tag: String): BaseRespond<EstimationPrices> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)
        if (bodyContainsError(body)) {
            return BaseRespond.error(
                2000,
                "Сервер недоступен"
            )
        }

        // Gson returns null for an empty body. The !! then throws a NullPointerException, and the
        // generic catch turns it into the default error.
        gson.fromJson<BaseRespond<EstimationPrices>>(body, EstimationPriceRequestType().type)!!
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
        // Only ConnectException and UnknownHostException get code 2000 here. Every other
        // exception, including a null-body NullPointerException, gets the default error.
        return when (e) {
            is ConnectException -> BaseRespond.error(
                2000,
                "Сервер недоступен"
            )
            is UnknownHostException -> BaseRespond.error(
                2000,
                "Сервер недоступен"
            )
            else -> BaseRespond.error()


        }
    }


}
