/*
 * Generic form of the request helpers: it executes the call, logs URL and body, and parses the
 * body into BaseRespond<T>, mapping each caught Exception to an error value. The two top-level
 * wrappers take the ApiUtils instance as an argument and only delegate to the extension.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Reified T lets the anonymous TypeToken below capture the caller's concrete type argument, so
 * Gson sees the real type rather than an erased one.
 */
internal suspend inline fun <reified T> ApiUtils.sendRequest(request: Request, tag: String): BaseRespond<T> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val body = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag, body)
        if (bodyContainsError(body)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        val type = object : TypeToken<BaseRespond<T>>() {}.type
        gson.fromJson<BaseRespond<T>>(body, type)!!
    } catch (throwable: SocketTimeoutException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(3000, "Время ожидания истекло")
    } catch (throwable: JsonSyntaxException) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        BaseRespond.error(1000)
    } catch (throwable: Exception) {
        LogUtils.saveLog(tag, throwable.getString())
        ExceptionCatcher.print(throwable)
        // Connection refusal and unknown host share code 2000 with the bodyContainsError case;
        // anything else gets the BaseRespond.error() defaults.
        when (throwable) {
            is ConnectException, is UnknownHostException -> {
                BaseRespond.error(2000, "Сервер недоступен")
            }
            else -> BaseRespond.error()
        }
    }
}

/**
 * The same send with the instance passed in, for code inside flow builders where `this` is the
 * collector.
 */
internal suspend inline fun <reified T> sendRequest(request: Request, utils: ApiUtils, tag: String): BaseRespond<T> =
    utils.sendRequest(request, tag)

/**
 * Same delegation as the wrapper above, under a different name.
 */
internal suspend inline fun <reified T> sendRequestWork(request: Request, utils: ApiUtils, tag: String): BaseRespond<T> =
    utils.sendRequest(request, tag)
