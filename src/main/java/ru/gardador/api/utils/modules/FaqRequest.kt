/*
 * Loads FAQ entries as a BaseRespond holding a list of FaqData. It follows the same path as the
 * other request helpers: log the URL, run the call synchronously, log the body, reject a flagged
 * body with code 2000, then parse with FaqRequestType. Exceptions are logged and reported, then
 * mapped to error codes.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal fun ApiUtils.faqRequest(request: Request, tag: String): BaseRespond<List<FaqData>> {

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

        gson.fromJson<BaseRespond<List<FaqData>>>(body, FaqRequestType().type)!!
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
        when (e) {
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
