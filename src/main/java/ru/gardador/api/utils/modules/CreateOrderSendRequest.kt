/*
 * Executes a prepared order-creation request and returns its body parsed as
 * BaseRespond<CreateOrderResult>, logging the URL, the body and any exception along the way. A
 * BaseRespond comes back in every case: bodyContainsError and network-unreachable exceptions give
 * 2000, timeouts 3000, JSON syntax errors 1000, and other exceptions the no-argument error.
 */
package ru.gardador.api.utils.modules

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.CreateOrderResult
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

internal suspend fun ApiUtils.createOrderSendRequest(request:Request, tag:String):BaseRespond<CreateOrderResult>{
    try {
        LogUtils.saveLog("sendRequest",request.url().url().toString())
        val mResult = client.newCall(request).execute().body()!!.string()
        LogUtils.saveLog(tag,mResult)
        if(bodyContainsError(mResult)) return BaseRespond.error(2000, "Сервер недоступен")
        // The TypeToken subclass supplies the full generic type, so Gson builds a
        // CreateOrderResult payload rather than a generic map.
        return gson.fromJson(mResult,CreateOrderSendRequestType().type)
    }catch (e:SocketTimeoutException){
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
