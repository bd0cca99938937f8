/*
 * Sends a prepared OkHttp request for invite share text and always returns a
 * BaseRespond<PromoShareText> instead of throwing. The URL and raw body are logged. A body flagged
 * by bodyContainsError short-circuits to code 2000. Any other body is parsed by Gson using
 * InviteTextRespondType.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun ApiUtils.inviteTextRequest(request: Request, tag: String): BaseRespond<PromoShareText> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        // execute() blocks until the reply arrives; a null body trips the non-null assertion and
        // lands in the last catch as BaseRespond.error().
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)

        if (bodyContainsError(body))
            return BaseRespond.error(2000, "Сервер недоступен")

        val type = InviteTextRespondType().type
        gson.fromJson<BaseRespond<PromoShareText>>(body, type)!!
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
        when (e) {
            is ConnectException, is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
