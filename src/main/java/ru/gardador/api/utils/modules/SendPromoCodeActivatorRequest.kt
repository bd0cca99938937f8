/*
 * Executes a promo code activation request and returns the reply as a BaseRespond of
 * PromoCodeActivator. It logs the URL, then the body or the exception text, under the caller's
 * tag.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeActivator
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.sendPromoCodeActivatorRequest(
    request: Request,
    tag: String
): BaseRespond<PromoCodeActivator> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseBody = client.newCall(request).execute().body()!!.string()
        // The raw body is logged before any check, so bodies that are later rejected or cannot be
        // parsed still reach the log.
        LogUtils.saveLog(tag, responseBody)
        if (bodyContainsError(responseBody)) return BaseRespond.error(2000, "Сервер недоступен")
        val type = object : TypeToken<BaseRespond<PromoCodeActivator>>() {}.type
        gson.fromJson<BaseRespond<PromoCodeActivator>>(responseBody, type)!!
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
