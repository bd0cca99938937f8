/*
 * Executes a prebuilt request on the calling thread and parses its body as BaseRespond<String>. It
 * logs the URL under "sendRequest" and the body or exception under the caller's tag. Each caught
 * failure comes back as a BaseRespond error instead of an exception, so callers only inspect the
 * returned value.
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

internal fun ApiUtils.sendDeviceMetricIdRequest(request: Request, tag: String) : BaseRespond<String> {
    return try {

        LogUtils.saveLog("sendRequest", request.url().url().toString())

        val response = getClient()
            .newCall(request)
            .execute()
            .body()!!
            .string()

        LogUtils.saveLog(tag, response)

        if (bodyContainsError(response)) {
            return  BaseRespond.error(2000, "Сервер недоступен")
        }

        // The anonymous subclass captures BaseRespond<String> as a full generic type for Gson.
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

        // Connection and DNS failures share error 2000 with an error-marked body, so the code
        // alone does not tell these cases apart.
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
