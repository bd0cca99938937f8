/*
 * Sends a prepared promo request and maps the result to BaseRespond<PromoCodeData> with the same
 * logging and error mapping as sendPromoCodeRequest: an error body or a connection failure gives
 * code 2000, a timeout 3000, malformed JSON 1000 and anything else the default error. The HTTP
 * call blocks the calling coroutine's thread, because no dispatcher switch is made.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun sendPromoRequest(
    request: Request,
    utils: ApiUtils,
    tag: String
): BaseRespond<PromoCodeData> {
    val respond = try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // execute is synchronous, and the URL is logged under "sendRequest" before it while the
        // raw body is logged under tag after it, so a failed call still leaves the URL in the log.
        val call = utils.client.newCall(request).execute()
        val responseBody = call.body()!!.string()
        LogUtils.saveLog(tag, responseBody)
        //сервер прислал ошибку
        if (utils.bodyContainsError(responseBody))
            return BaseRespond.error(2000, "Сервер недоступен")
        else
            utils.gson.fromJson<BaseRespond<PromoCodeData>>(
                responseBody, object : TypeToken<BaseRespond<PromoCodeData>>() {}.type
            )!!
    } catch (ste: SocketTimeoutException) {
        LogUtils.saveLog(tag, ste.getString())
        ExceptionCatcher.print(ste)
        return BaseRespond.error(3000, "Время ожидания истекло")
    } catch (je: JsonSyntaxException) {
        LogUtils.saveLog(tag, je.getString())
        ExceptionCatcher.print(je)
        return BaseRespond.error(1000)
    } catch (e: Exception) {
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        // Here the when is the value of the try expression rather than a return, so it reaches
        // respond and the final return.
        when (e) {
            is ConnectException -> BaseRespond.error(2000, "Сервер недоступен")
            is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
    return respond
}
