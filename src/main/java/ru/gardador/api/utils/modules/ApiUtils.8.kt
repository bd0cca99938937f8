package ru.gardador.api.utils.modules

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import dagger.Module
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.SearchAddressResult
import ru.gardador.api.defaultFlow
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

@Module
class ApiUtils(private val apiUrl: String, private val appSecret: String, private val gson: Gson) {

    suspend fun notificationReceived(notificationId: String): BaseRespond<String> = withContext(Dispatchers.IO) {
        val url = "${apiUrl}client/messages/?action=notificationReceived"
        val body = "{\"notification_id\": \"$notificationId\"}"
        val request = buildRequestPost(
            url,
            body,
            needAuth = true
        )
        sendRequest<String>("notificationReceived", request)
    }

    internal suspend fun buildRequestGet(url: String, needAuth: Boolean): Request {
        LogUtils.saveLog("buildRequestGet", "Calling [$url]")
        val builder = buildRequest(url, needAuth)
        builder.get()
        return builder.build()
    }

    fun getPaymentUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/cards/add/?token=${getToken()}"
    }

    fun getSubscribeUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/subscriptions?token=${getToken()}"
    }


    fun getCashbackUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/referral-cashback/?token=${getToken()}"
    }

    private suspend fun buildRequestPost(url: String, body: String, needAuth: Boolean): Request {
        LogUtils.saveLog("buildRequestPost", "Calling [$url], sending [$body]")
        return buildRequestPost(url, body.toRequestBody(), needAuth)
    }

    private suspend fun buildRequestPost(url: String, body: RequestBody, needAuth: Boolean): Request {
        val builder = buildRequest(url, needAuth)
        builder.post(body)
        return builder.build()
    }

    private suspend fun buildRequest(
        url: String,
        needAuth: Boolean
    ): Request.Builder = withContext(Dispatchers.IO) {
        buildRequestWork(
            url,
            this@ApiUtils,
            needAuth
        )
    }

    fun changePhone(phone: String): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=changePhone"
        val time = Date().time
        // The request is signed with the md5 of phone, timestamp and app secret
        val signStr = "$phone$time$appSecret"
        val sign = md5(signStr)
        val body = "{ \"phone\": $phone, \"timestamp\": \"$time\", \"sign\": \"$sign\" }"

        val request = buildRequestPost(url, body, true)

        val result = sendRequest<String>("changePhone", request)
        emit(result)
    }

    // Detects database or framework error pages returned by the server instead of JSON
    internal fun bodyContainsError(body: String): Boolean {
        val inResult = when {
            body.contains("Mysql query error", true) -> true
            body.contains(
                "<pre>[Bitrix\\Main\\DB\\SqlQueryException]",
                true
            ) -> true

            body.contains(
                "<pre>[Bitrix\\Main\\ArgumentException]",
                true
            ) -> true

            body.contains("/home/bitrix/www/bitrix", true) -> true
            else -> false
        }

        return inResult
    }

    private suspend inline fun <reified T> sendRequest(tag: String, request: Request): BaseRespond<T> = withContext(Dispatchers.IO) {
        sendRequestWork(request, this@ApiUtils, tag)
    }

    private suspend inline fun <reified T> sendClassicRequest(tag: String, request: Request): T? = withContext(Dispatchers.IO) {
        try {
            val bodyStr = getClient().newCall(request).execute().body.string()

            LogUtils.saveLog(tag, bodyStr.toString())
            val type = object : TypeToken<T>() {}.type
            return@withContext gson.fromJson<T>(bodyStr, type)
        } catch (ex: UnknownHostException) {
            ExceptionCatcher.print(ex)
            LogUtils.saveLog(tag, ex.getString())
        } catch (ex: SocketTimeoutException) {
            LogUtils.saveLog(tag, ex.getString())
            ExceptionCatcher.print(ex)
        } catch (ex: JsonSyntaxException) {
            LogUtils.saveLog(tag, ex.getString())
            ExceptionCatcher.print(ex)
        } catch (ex: Exception) {
            LogUtils.saveLog(tag, ex.getString())
            ExceptionCatcher.print(ex)
        }
        return@withContext null
    }

    @Deprecated("Use YandexUtils")
    fun searchAddress(query: String, isTo: Boolean? = null): Flow<BaseRespond<List<SearchAddressResult>>> = defaultFlow {
        val url = "${apiUrl}client/address/?action=searchAddress"
        var stringBuilder = "$url&query=${URLEncoder.encode(query, "UTF-8")}"
        if (isTo != null) {
            stringBuilder += "&isTo=${if (isTo) 1 else 0}"
        }
        val builder = buildRequestGet(stringBuilder, true)
        val result = sendRequest<List<SearchAddressResult>>("searchAddress", builder)
        emit(result)
    }
}
