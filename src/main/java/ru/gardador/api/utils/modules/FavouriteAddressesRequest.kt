/*
 * Fetches the user's favourite addresses as a BaseRespond holding a list of FavouriteAddress. The
 * request is logged and executed synchronously, and its raw body is logged. A body flagged by
 * bodyContainsError returns code 2000 early. Otherwise the body is parsed with
 * FavouriteAddressesRequestType. Exceptions are logged and reported, then turned into error
 * results.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal fun ApiUtils.favouriteAddressesRequest(request: Request, tag: String) : BaseRespond<List<FavouriteAddress>> {
return try {
    LogUtils.saveLog("sendRequest", request.url().url().toString())
    // execute() blocks the calling thread until the whole response is read, so callers must be on
    // a thread that can wait.
    val body = client.newCall(request).execute().body()!!.string()
    LogUtils.saveLog(tag, body)
    if (bodyContainsError(body)) {
        return BaseRespond.error(
            2000,
            "Сервер недоступен"
        )
    }

    // Without the captured list type, Gson could not know the list element type and would not
    // build FavouriteAddress items.
    gson.fromJson<BaseRespond<List<FavouriteAddress>>>(body, FavouriteAddressesRequestType().type)!!
} catch (e: SocketTimeoutException) {
    LogUtils.saveLog(tag, getString(e))
    ExceptionCatcher.print(e)
    BaseRespond.error(
        3000,
        "Время ожидания истекло"
    )
} catch (e: JsonSyntaxException) {
    LogUtils.saveLog(tag, getString(e))
    ExceptionCatcher.print(e)
    BaseRespond.error(1000)
} catch (e: Exception) {
    LogUtils.saveLog(tag, getString(e))
    ExceptionCatcher.print(e)
    return when (e) {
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
