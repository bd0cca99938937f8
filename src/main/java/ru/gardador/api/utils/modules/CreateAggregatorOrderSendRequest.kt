/*
 * Runs a prepared request synchronously through the shared client and maps the aggregator order
 * reply to BaseRespond<String>. The raw body is logged before any check, so a failed parse still
 * leaves the text in the log. Each catch clause also logs and prints the exception before
 * returning its error code.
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

internal suspend fun ApiUtils.createAggregatorOrderSendRequest(request:Request, tag:String):BaseRespond<String>{
    try {
        LogUtils.saveLog("sendRequest",request.url().url().toString())
        val mResult = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag,mResult)
        if(bodyContainsError(mResult)) return BaseRespond.error(2000, "Сервер недоступен")
        return gson.fromJson(mResult,CreateAggregatorOrderSendRequestType().type)
    }catch (e:SocketTimeoutException){
        // SocketTimeoutException is caught before the generic Exception clause; in the reverse
        // order, timeouts would lose their 3000 code.
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        return BaseRespond.error(3000, "Время ожидания истекло")
    }catch (e: JsonSyntaxException){
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        return BaseRespond.error(1000)
    }catch (e:Exception){
        LogUtils.saveLog(tag, e.getString())
        ExceptionCatcher.print(e)
        if(e is ConnectException)return BaseRespond.error(2000, "Сервер недоступен")
        if(e is UnknownHostException)return BaseRespond.error(2000, "Сервер недоступен")
        return BaseRespond.error()
    }
}
