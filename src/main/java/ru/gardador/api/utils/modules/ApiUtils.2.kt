package ru.gardador.api.utils.modules

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.Module
import java.util.Date
import kotlinx.coroutines.flow.Flow
import ru.gardador.api.defaultFlow
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.CallResult
import ru.gardador.api.data.api.EstimationPrices
import ru.gardador.api.data.api.OrderMinimalData
import ru.gardador.api.data.api.OrderMinimalDataImpl
import ru.gardador.api.data.api.OrderOptions
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.data.api.RequestSms
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.CreateOrderResult
import ru.gardador.api.data.api.order.OrderDataImpl
import ru.gardador.api.utils.ExceptionCatcher

@Module
class ApiUtils(
    val apiUrl: String,
    private val appSecret: String,
    val gson: Gson
) {

    fun getPromoCode(): Flow<BaseRespond<PromoCodeData>> = defaultFlow {
        val url = "${apiUrl}client/promocodes"
        val request = buildRequestGet(url, needAuth = true)
        // Inside the flow builder, `this` is the collector, so the enclosing instance is passed
        // explicitly.
        val respond = sendRequest<PromoCodeData>(request, this@ApiUtils, "getPromoCode")

        emit(respond)
    }

    suspend fun getPromo(): BaseRespond<PromoCodeData> {
        val url = "${apiUrl}client/promocodes"
        val request = buildRequestGet(url, needAuth = true)
        // Uses the same endpoint and log tag as getPromoCode, but returns the response directly
        // instead of as a flow.
        return sendRequest(request, this@ApiUtils, "getPromoCode")
    }

    @Deprecated("Use YandexUtils")
    fun searchAddressFromGeo(
        geoPoint: GeoPoint,
        isExact: Boolean = true
    ): Flow<BaseRespond<List<AddressData>>> =
        defaultFlow(searchAddressFromGeoBlock(isExact, geoPoint, this))

    fun requestConfirmCode(
        phone: String,
        type: String = "C"
    ): Flow<BaseRespond<CallResult>> =
        defaultFlow {
            val url = "${apiUrl}user/$phone?action=preregister"
            val timestamp = Date().time
            // The same millisecond timestamp goes into both the hash and the request body, so
            // capture it once and reuse it.
            val authified = md5("$phone$timestamp$appSecret")
            // The second constructor parameter keeps its default value
            val requestSms = RequestSms(type, timestamp = timestamp, authified = authified)
            val json = gson.toJson(requestSms)
            val request = buildRequestPost(url, json, needAuth = false)
            val respond = sendRequest<CallResult>(request, this@ApiUtils, "requestConfirmCode")

            emit(respond)
        }

    fun getPopularAddresses(geoPoint: GeoPoint): Flow<BaseRespond<List<AddressData>>> =
        defaultFlow(popularAddressesBlock(geoPoint, this))


    fun getEstimationPrice(
        addressFrom: AddressFrom,
        addressesTo: List<AddressToFull>,
        options: OrderOptions?,
        calculationId: String
    ): Flow<BaseRespond<EstimationPrices>> {
        val data = OrderMinimalData(
            addressFrom = addressFrom,
            addressTo = addressesTo,
            options = options,
            calculationId = calculationId
        )
        val dataImpl = OrderMinimalDataImpl(data)


        // Resolves to the private overload because the argument is an OrderMinimalDataImpl.
        return getEstimationPrice(dataImpl)
    }

    fun createOrder(
        data: OrderDataImpl
    ): Flow<BaseRespond<CreateOrderResult>> =
        defaultFlow {

            // Serializing against the declared OrderDataImpl type rather than the runtime class
            // keeps the JSON shape fixed.
            val type = object : TypeToken<OrderDataImpl>() {}.type
            // A null result is sent as an empty body rather than aborting the request.
            val json = gson.toJson(data, type) ?: ""

            // The full order JSON is logged before it is sent.
            LogUtils.saveLog("creatingOrderImpl", json)
            val url = apiUrl + "order"
            val request = buildRequestPost(url, json, needAuth = true)
            val respond: BaseRespond<CreateOrderResult> =
                sendRequest(request, this@ApiUtils, "createOrder")

            emit(respond)
        }

    private fun getEstimationPrice(data: OrderMinimalDataImpl): Flow<BaseRespond<EstimationPrices>> = defaultFlow {
        val json = try {
            val type = object : TypeToken<OrderMinimalDataImpl>() {}.type
            gson.toJson(data, type)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            null
        } ?: return@defaultFlow

        val url = "${apiUrl}order/?action=getEstimationPrices"
        val request = buildRequestPost(url, json, needAuth = true)
        val respond: BaseRespond<EstimationPrices> =
            sendRequest(request, this@ApiUtils, "getEstimationPrice")

        emit(respond)
    }

}
