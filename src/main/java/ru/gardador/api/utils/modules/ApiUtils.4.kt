package ru.gardador.api.utils.modules

import dagger.Module
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.data.api.order.preorder.PreOrderResult
import ru.gardador.api.defaultFlow

/**
 * Paths are appended straight onto apiUrl, so it must end with a slash.
 */
@Module
class ApiUtils(
    private val apiUrl: String
) {

    // Sends a support message as a multipart form; the file, problem and order are optional.
    fun sendMessageToSupport(
        file: File?,
        message: String,
        problemId: Int?,
        orderId: Int?
    ): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/messages/?action=sendMessage"
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("message", message)
            .apply {
                // Optional parts are added only when present; a null argument leaves its field out
                // rather than sending an empty value.
                if (file != null) {
                    addFormDataPart("upload", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                }
                if (problemId != null) {
                    addFormDataPart("problem_id", problemId.toString())
                }
                if (orderId != null) {
                    addFormDataPart("order_id", orderId.toString())
                }
            }
            .build()
        // The true argument is needAuth, as named in the calls below.
        val request = buildRequestPost(url, body, true)
        // The blocking request runs on the IO dispatcher, but emit stays outside withContext
        // because a flow must emit in its collector's context.
        val data = withContext(Dispatchers.IO) {
            sendRequest(request, this@ApiUtils, "sendMessageToSupport")
        }
        emit(data)
    }

    fun getPlannedOrders(): Flow<BaseRespond<PreOrderResult>> = defaultFlow {
        val url = "${apiUrl}order?action=getDelayedOrders"
        val request = buildRequestGet(url, true)
        val data = withContext(Dispatchers.IO) {
            sendRequest(request, this@ApiUtils, "getPlannedOrders")
        }
        emit(data)
    }

    fun cancelAggregatorOrder(
        orderId: String,
        aggregatorId: String
    ): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}order/?action=cancelPartnerOrder"
        val body =
            "{ \"order_id\": ${JSONObject.quote(orderId)}, \"partner_id\": ${JSONObject.quote(aggregatorId)} }"
        val request = buildRequestPost(url, body = body, needAuth = true)
        val data = withContext(Dispatchers.IO) {
            sendRequest(request, this@ApiUtils, "cancelAggregatorOrder")
        }
        emit(data)
    }

    fun createAggregatorOrder(
        orderId: String,
        aggregatorId: String
    ): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}order/?action=createPartnerOrder"
        val body =
            "{ \"order_id\": ${JSONObject.quote(orderId)}, \"partner_id\": ${JSONObject.quote(aggregatorId)} }"
        val request = buildRequestPost(url, body = body, needAuth = true)
        val data = withContext(Dispatchers.IO) {
            sendRequest(request, this@ApiUtils, "createAggregatorOrder")
        }
        emit(data)
    }

    fun getClientOptions(cityId: String? = null): Flow<BaseRespond<ClientOptions>> = defaultFlow {
        val url = StringBuilder("${apiUrl}client/options")
        // With a null cityId the request carries no query string at all.
        cityId?.let { url.append("?city_id=$it") }
        val request = buildRequestGet(url.toString(), true)
        val data = withContext(Dispatchers.IO) {
            sendRequest(request, this@ApiUtils, "getClientOptions")
        }
        emit(data)
    }

}
