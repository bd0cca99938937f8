/*
 * Loads user comments as strings and returns BaseRespond<List<String>> in every outcome its
 * catches cover. Control goes from the URL log to the blocking execute and the body log. It then
 * returns error 2000 when bodyContainsError flags the body, or parses the body with Gson via
 * UserCommentsTypeToken.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.sendUserCommentsRequest(
    request: Request,
    tag: String
): BaseRespond<List<String>> = try {

    LogUtils.saveLog("sendRequest", request.url().url().toString())

    val body = getClient().newCall(request).execute().body()!!.string()

    LogUtils.saveLog(tag, body)

    if (bodyContainsError(body)) {
        BaseRespond.error(2000, "Сервер недоступен")
    } else {
        val type = UserCommentsTypeToken().type

        // Empty input makes fromJson return null and the !! throw, which reaches the last catch
        // and becomes BaseRespond.error().
        gson.fromJson<BaseRespond<List<String>>>(body, type)!!
    }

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
        is ConnectException -> {
            BaseRespond.error(2000, "Сервер недоступен")
        }
        is UnknownHostException -> {
            BaseRespond.error(2000, "Сервер недоступен")
        }
        else -> {
            // Any other Exception, including a null body or a null parse result, gets the default
            // error.
            BaseRespond.error()
        }
    }

}
