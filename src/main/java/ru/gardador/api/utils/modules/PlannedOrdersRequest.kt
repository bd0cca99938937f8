/*
 * Requests planned orders and converts the reply into BaseRespond<PreOrderResult>, catching every
 * exception so callers always get a value. Network timeouts, malformed JSON and connection
 * failures each map to a distinct error code. Bodies matched by bodyContainsError are treated like
 * an unreachable server.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.preorder.PreOrderResult
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.plannedOrdersRequest(request: Request, tag: String): BaseRespond<PreOrderResult> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        // Logging the raw body before the error check and parsing keeps it in the log even when
        // parsing fails.
        LogUtils.saveLog(tag, body)

        if (bodyContainsError(body))
            return BaseRespond.error(2000, "Сервер недоступен")

        val type = PlannedOrdersRespondType().type
        gson.fromJson<BaseRespond<PreOrderResult>>(body, type)!!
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
        // ConnectException and UnknownHostException have no catch of their own, so they are sorted
        // here; for example, an unknown host yields error(2000, ...).
        when (e) {
            is ConnectException, is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
