/*
 * Sends the favourite-address request and maps its outcome to a BaseRespond of
 * FavouriteAddressResult. On success it returns the parsed server reply; otherwise it returns an
 * error respond chosen by the kind of failure, so no Exception escapes to the caller.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.sendFavouriteAddressRequest(
    request: Request,
    tag: String
): BaseRespond<FavouriteAddressResult> {
    return try {
        // The URL is logged under a fixed tag before the call, so it is saved even when the call
        // then fails.
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val responseBody = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, responseBody)
        if (bodyContainsError(responseBody)) return BaseRespond.error(2000, "Сервер недоступен")
        val type = object : TypeToken<BaseRespond<FavouriteAddressResult>>() {}.type
        gson.fromJson<BaseRespond<FavouriteAddressResult>>(responseBody, type)!!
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
