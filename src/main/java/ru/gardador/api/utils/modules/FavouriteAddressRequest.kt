/*
 * Sends an OkHttp request on ApiUtils' client, logs the URL and the raw body under the given tag,
 * and parses the body with gson into BaseRespond<FavouriteAddressResult> through
 * FavouriteAddressTypeToken. Exceptions are turned into BaseRespond.error values rather than
 * thrown, so callers get a result object instead.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.getString
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.utils.ExceptionCatcher

suspend fun ApiUtils.favouriteAddressRequest(
        request: Request,
        tag: String
): BaseRespond<FavouriteAddressResult> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val response = client.newCall(request).execute()
        // A null body throws NullPointerException here, which falls to the general catch and
        // yields BaseRespond.error().
        val responseBodyString = response.body()!!.string()
        LogUtils.saveLog(tag, responseBodyString)
        // Checked before parsing, so a body flagged by bodyContainsError returns code 2000 without
        // reaching gson.
        if (bodyContainsError(responseBodyString)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        val myType = FavouriteAddressTypeToken().type
        val respond: BaseRespond<FavouriteAddressResult> = gson.fromJson(responseBodyString, myType)
        return respond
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
            is ConnectException -> BaseRespond.error(2000, "Сервер недоступен")
            is UnknownHostException -> BaseRespond.error(2000, "Сервер недоступен")
            else -> BaseRespond.error()
        }
    }
}
