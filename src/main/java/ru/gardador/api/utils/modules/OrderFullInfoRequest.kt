/*
 * Fetches full order details through ApiUtils' client and maps the outcome onto
 * BaseRespond<OrderFullInfo>, with the same logging and error codes as the other request helpers
 * here: 2000 for flagged bodies and connection failures, 3000 for timeouts and 1000 for malformed
 * JSON.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.orderFullInfoRequest(request: Request, tag: String): BaseRespond<OrderFullInfo> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)

        if (bodyContainsError(body))
            return BaseRespond.error(2000, "Сервер недоступен")

        val type = OrderFullInfoRespondType().type
        // If Gson yields null, as it does for an empty body, the assertion throws and the generic
        // catch returns BaseRespond.error().
        gson.fromJson<BaseRespond<OrderFullInfo>>(body, type)!!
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
        // Connection refused and unresolved host are grouped with flagged bodies under 2000;
        // anything else gets the default error.
        when (e) {
            is ConnectException, is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
