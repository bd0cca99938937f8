/*
 * Requests the list of support problems and always answers with a BaseRespond instead of throwing.
 * The call runs synchronously on the calling thread inside a suspend function and logs the URL and
 * the body. A body not flagged by bodyContainsError goes to Gson with SupportProblemsTypeToken, so
 * the list elements deserialize as SupportProblem.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.SupportProblem
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.sendSupportProblemsRequest(
    request: Request,
    tag: String
): BaseRespond<List<SupportProblem>> = try {

    LogUtils.saveLog("sendRequest", request.url().url().toString())

    val body = getClient().newCall(request).execute().body()!!.string()

    LogUtils.saveLog(tag, body)

    if (bodyContainsError(body)) {
        BaseRespond.error(2000, "Сервер недоступен")
    } else {
        // The token subclass keeps the List<SupportProblem> type argument that erasure would drop
        // from a plain class literal.
        val type = SupportProblemsTypeToken().type

        gson.fromJson<BaseRespond<List<SupportProblem>>>(body, type)!!
    }

} catch (e: SocketTimeoutException) {

    LogUtils.saveLog(tag, e.getString())
    ExceptionCatcher.print(e)
    BaseRespond.error(3000, "Время ожидания истекло")

} catch (e: JsonSyntaxException) {

    LogUtils.saveLog(tag, e.getString())
    ExceptionCatcher.print(e)
    // Code 1000 is used without a message, unlike the other coded errors.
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
            BaseRespond.error()
        }
    }

}
