/*
 * Runs the sync call the same way as the favourite-address request: it executes on ApiUtils'
 * client, logs the URL and body under the tag, and parses into BaseRespond<SyncData> through
 * SyncDataTypeToken. Exceptions are mapped to BaseRespond.error codes rather than propagated.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.getString
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.SyncData
import ru.gardador.api.utils.ExceptionCatcher

/**
 * The subclass captures the generic type BaseRespond<SyncData>, which a plain class literal would
 * lose to erasure.
 */
internal class SyncDataTypeToken : TypeToken<BaseRespond<SyncData>>()

suspend fun ApiUtils.sendSyncRequest(request: Request, tag: String): BaseRespond<SyncData> {
    return try {
        LogUtils.saveLog("sendRequest", request.url().url().toString())
        val response = client.newCall(request).execute()
        val responseBodyString = response.body()!!.string()
        LogUtils.saveLog(tag, responseBodyString)
        if (bodyContainsError(responseBodyString)) {
            return BaseRespond.error(2000, "Сервер недоступен")
        }
        // Passing the token's Type rather than a class lets gson build SyncData inside the
        // wrapper.
        val myType = SyncDataTypeToken().type
        val respond: BaseRespond<SyncData> = gson.fromJson(responseBodyString, myType)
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
