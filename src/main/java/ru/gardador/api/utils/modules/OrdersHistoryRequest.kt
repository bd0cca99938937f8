/*
 * Loads order history and wraps the result, or any failure, in BaseRespond<OrderHistoryResult>.
 * The request URL is logged under "sendRequest" and the body under the caller's tag before
 * anything else. Parsing uses OrdersHistoryRespondType.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.history.OrderHistoryResult
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.ordersHistoryRequest(request: Request, tag: String): BaseRespond<OrderHistoryResult> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)

        // Checked before parsing, so an error body answers 2000 with the server-unavailable
        // message instead of failing as JSON.
        if (bodyContainsError(body))
            return BaseRespond.error(2000, "Сервер недоступен")

        val type = OrdersHistoryRespondType().type
        gson.fromJson<BaseRespond<OrderHistoryResult>>(body, type)!!
    } catch (e: SocketTimeoutException) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (e: JsonSyntaxException) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        // Gson reports malformed JSON as JsonSyntaxException, a RuntimeException, so its catch
        // must precede the generic one to map it to 1000.
        BaseRespond.error(1000)
    } catch (e: Exception) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        when (e) {
            is ConnectException, is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
