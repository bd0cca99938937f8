/*
 * Executes the cashback-use request, logs it, and parses the reply into BaseRespond<String?>
 * through SetUseCashbackType. Failure handling matches the other request helpers: an early error
 * when bodyContainsError is true, otherwise per-exception error codes from the catch blocks.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.setUseCashbackRequest(request: Request, tag: String): BaseRespond<String?> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // execute() blocks until the response arrives, and the body is read fully into a string
        // before it is logged and parsed.
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)

        if (bodyContainsError(body)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        val type = SetUseCashbackType().type
        gson.fromJson<BaseRespond<String?>>(body, type)!!
    } catch (throwable: SocketTimeoutException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (throwable: JsonSyntaxException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(1000)
    } catch (throwable: Exception) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        // ConnectException and UnknownHostException reuse code 2000; any other Exception,
        // including a NullPointerException from the !! calls, returns BaseRespond.error().
        when (throwable) {
            is ConnectException, is UnknownHostException -> {
                BaseRespond.error(2000, "Сервер недоступен")
            }
            else -> BaseRespond.error()
        }
    }
}
