/*
 * Sends an already built request synchronously on the calling thread and logs its URL and raw body
 * under the given tag. It then converts the body into a BaseRespond<String>. Timeout, network and
 * parse failures are not thrown; each is logged, printed through ExceptionCatcher and returned as
 * an error value.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal fun ApiUtils.sendActivityEmailRequest(request: Request, tag: String) : BaseRespond<String> {
    return try {

        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val response = getClient().newCall(request).execute().body()!!.string()

        LogUtils.saveLog(tag, response)

        // An error-marked body returns error 2000 straight from the function, skipping Gson.
        if (bodyContainsError(response)) {
            return  BaseRespond.error(2000, "Сервер недоступен")
        }

        val type = object : TypeToken<BaseRespond<String>>() {}.type
        gson.fromJson<BaseRespond<String>>(response, type)!!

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

        // Timeouts (3000) and malformed JSON (1000) are caught above. Here only connection and DNS
        // failures map to 2000, and anything else goes to the default error.
        when (e) {
            is ConnectException -> {
                BaseRespond.error(2000, "Сервер недоступен")
            }

            is UnknownHostException -> {
                BaseRespond.error(2000, "Сервер недоступен")
            }

            else -> {
                BaseRespond.error()
            }
        }
    }
}
