/*
 * Wraps the client app's HTTP API and one external geocoder behind Kotlin flows and suspend
 * functions. Most public methods build a URL from apiUrl plus a JSON string or multipart body,
 * turn it into an OkHttp Request through buildRequestGet or buildRequestPost (both go through
 * buildRequestWork with a needAuth flag), and hand it with a log tag to a sendRequest helper whose
 * BaseRespond result is emitted from a defaultFlow block. All of them share one lazily built
 * OkHttpClient, one Gson with three custom serializers, and a token read from SettingUtils on
 * every access. Address decoding takes a separate path: decode calls callDecoder, which queries
 * ApiVariables.GEOCODER_URL directly, parses a YCallResponse, and retries once without the house
 * filter when the first answer has no items.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import android.os.Build
import android.util.Size
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import dagger.Module
import java.io.File
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.CallResult
import ru.gardador.api.data.api.CanUseCashback
import ru.gardador.api.data.api.DriverArrivalTime
import ru.gardador.api.data.api.EstimationPrices
import ru.gardador.api.data.api.LoginResult
import ru.gardador.api.data.api.OrderMinimalData
import ru.gardador.api.data.api.OrderMinimalDataImpl
import ru.gardador.api.data.api.OrderOptions
import ru.gardador.api.data.api.PromoCodeActivator
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.data.api.RequestSms
import ru.gardador.api.data.api.SyncData
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.data.api.address.SearchAddressResult
import ru.gardador.api.data.api.aggregator.AggregatorResultData
import ru.gardador.api.data.api.history.OrderHistoryResult
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.data.api.order.CreateOrderResult
import ru.gardador.api.data.api.order.OrderDataImpl
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.data.api.order.preorder.PreOrderResult
import ru.gardador.api.data.api.promo.PromoShareText
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.data.api.support.SupportPhone
import ru.gardador.api.data.api.support.SupportProblem
import ru.gardador.api.data.api.user.UserInfo
import ru.gardador.api.data.yandex.YCallResponse
import ru.gardador.api.defaultFlow
import ru.gardador.api.getString
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.AppUtils
import ru.gardador.api.utils.EncryptionUtils
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.serializers.AddressFromSerializer
import ru.gardador.api.utils.serializers.AddressToSerializer
import ru.gardador.api.utils.serializers.OrderSerializer

/**
 * The Context is read only by the lazy SettingUtils and the lazy screenSize, so neither touches it
 * until first used.
 */
@Module
class ApiUtils @Inject constructor(context: Context) {

    /**
     * apiUrl is the prefix of every endpoint here, and the three web-page URLs below derive their
     * base from it by stripping "/api".
     */
    internal val apiUrl: String         = ApiVariables.API_URL
    /**
     * appSecret never leaves this class as it is; it is only appended to the strings that md5
     * signs in requestConfirmCode and changePhone.
     */
    private val appSecret: String       = ApiVariables.APP_SECRET
    internal val apiVersion: String     = ApiVariables.API_VERSION

    /**
     * Built on first use and then reused, so every request and geocoder call in this class goes
     * through the same OkHttpClient instance.
     */
    internal val client by lazy { generateClient() }

    /**
     * This one Gson serializes request bodies and also parses geocoder and classic responses. The
     * registered adapters apply only when the declared type is exactly AddressFrom, AddressTo or
     * OrderDataImpl, which is why createOrder passes an explicit TypeToken.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(AddressFrom       ::class.java, AddressFromSerializer())
        .registerTypeAdapter(AddressTo         ::class.java, AddressToSerializer())
        .registerTypeAdapter(OrderDataImpl    ::class.java, OrderSerializer())
        .create()


    private val settingUtils            by lazy { SettingUtils(context) }
    /**
     * Not cached: each read calls readSetting() again, so a token saved after login is seen by the
     * very next call to getPaymentUrl and its siblings.
     */
    internal val token:          String get() { return settingUtils.readSetting().token }

    /**
     * Computed once from the display metrics at first access. Later changes to the metrics, such
     * as a rotation, do not update the stored Size.
     */
    private val screenSize              by lazy {
        val metrics = context.resources.displayMetrics
        Size(metrics.widthPixels, metrics.heightPixels)
    }
    /**
     * Joins device name, "Android", OS release, screen width, screen height, app version, two
     * fixed fields and ApiVariables.API_SECRET_KEY with commas and no spaces. The result is cached
     * after the first read.
     */
    internal val deviceAgent            by lazy {

        val sb = StringBuilder()
        sb.append("${AppUtils.getDeviceName()}")
        sb.append(",Android")
        sb.append(",${Build.VERSION.RELEASE}")
        sb.append(",${screenSize.width},${screenSize.height}")
        sb.append(",${ApiVariables.API_APP_VERSION}")
        sb.append(",2")
        sb.append(",client")
        sb.append(",${ApiVariables.API_SECRET_KEY}")

        sb.toString()
    }

    /**
     * Returns a plain OkHttpClient with library defaults, meaning no interceptors and no custom
     * timeouts.
     */
    private fun generateClient(): OkHttpClient {
        return OkHttpClient()
    }

    /**
     * Returns the shared lazy client; callDecoder and sendClassicRequest send through it directly
     * instead of through sendRequest.
     */
    fun getClient(): OkHttpClient = client

    private fun getToken(): String = token



    /**
     * The phone is placed in the path as given and the code is inserted between quotes. needAuth
     * is false here, so no stored token is required.
     */
    fun checkConfirmCode(phone: String, code: String): Flow<BaseRespond<LoginResult>> = defaultFlow {

        val url = apiUrl + "user/" + phone + "?action=register"
        val body = "{\"code\": \"$code\" }"
        val request = buildRequestPost(url, body, false)
        val result = withContext(Dispatchers.IO) { sendRequest<LoginResult>(request, "checkConfirmCode") }

        emit(result)
    }

    /**
     * URLEncoder form-encodes the address, so spaces become "+" and non-ASCII letters become UTF-8
     * percent escapes.
     */
    fun getUserComments(address: String): Flow<BaseRespond<List<String>>> = defaultFlow {

        val url = apiUrl + "client/address/?action=getAddressComments&address=" + URLEncoder.encode(address, "UTF-8")
        val request = buildRequestGet(url, true)
        val result  = withContext(Dispatchers.IO) { sendRequest<List<String>>(request, "getUserComments") }

        emit(result)
    }

    /**
     * Both the code and the new phone go into the JSON body as strings. The call is authorized, so
     * it acts on the account that is already logged in.
     */
    fun checkConfirmChangeNumber(phone: String, code: String): Flow<BaseRespond<String>> = defaultFlow {

        val url = apiUrl + "client/register/?action=confirmChangePhone"
        val body = "{\"code\": \"$code\", \"phone\": \"$phone\" }"
        val request = buildRequestPost(url, body, true)
        val result = withContext(Dispatchers.IO) { sendRequest<String>(request, "checkConfirmChangeNumber") }

        emit(result)
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes special characters, so a code typed
     * as a"b is sent as "a\"b".
     */
    fun activatePromoCode(code: String): Flow<BaseRespond<PromoCodeActivator>> = defaultFlow {

        val url = apiUrl + "client/promocodes/?action=enterCode"
        val body = "{\"code\": ${JSONObject.quote(code)}}"
        val request = buildRequestPost(url, body, true)
        val result = withContext(Dispatchers.IO) { sendRequest<PromoCodeActivator>(request, "activatePromoCode") }

        emit(result)
    }

    /**
     * Uses the same endpoint and log tag as getPromo, but wraps the result in a flow instead of
     * returning it from a suspend call.
     */
    fun getPromoCode(): Flow<BaseRespond<PromoCodeData>> = defaultFlow {
        val url = "${apiUrl}client/promocodes"
        val request = buildRequestGet(url, needAuth = true)
        val respond = sendRequest<PromoCodeData>(request, this@ApiUtils, "getPromoCode")

        emit(respond)
    }

    /**
     * For callers already inside a coroutine. It returns the BaseRespond directly and emits
     * nothing.
     */
    suspend fun getPromo(): BaseRespond<PromoCodeData> {
        val url = "${apiUrl}client/promocodes"
        val request = buildRequestGet(url, needAuth = true)
        return sendRequest(request, this@ApiUtils, "getPromoCode")
    }

    /**
     * The whole flow body comes from searchAddressFromGeoBlock, which receives isExact, the point
     * and this instance.
     */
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
            // The request is signed with md5 of the phone, the millisecond timestamp and appSecret
            // concatenated. For phone "123" and time 1000 the signed string is "1231000" followed
            // by the secret. The timestamp is sent next to the sign, so both must come from the
            // same Date().time reading.
            val url = "${apiUrl}user/$phone?action=preregister"
            val timestamp = Date().time
            val authified = md5("$phone$timestamp$appSecret")
            // The second constructor parameter keeps its default value
            val requestSms = RequestSms(type, timestamp = timestamp, sign = authified)
            val json = gson.toJson(requestSms)
            val request = buildRequestPost(url, json, needAuth = false)
            val respond = sendRequest<CallResult>(request, this@ApiUtils, "requestConfirmCode")

            emit(respond)
        }

    /**
     * Delegates the flow body to popularAddressesBlock with the point and this instance.
     */
    fun getPopularAddresses(geoPoint: GeoPoint): Flow<BaseRespond<List<AddressData>>> =
        defaultFlow(popularAddressesBlock(geoPoint, this))


    /**
     * Only wraps the arguments into OrderMinimalData and then OrderMinimalDataImpl; the private
     * overload does the serialization and the sending.
     */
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


        return getEstimationPrice(dataImpl)
    }

    /**
     * The serialized order is written to the log before it is sent, under the tag
     * "creatingOrderImpl".
     */
    fun createOrder(
        data: OrderDataImpl
    ): Flow<BaseRespond<CreateOrderResult>> =
        defaultFlow {

            // Passing the TypeToken type makes Gson look up the registered OrderSerializer for
            // OrderDataImpl rather than reflecting on a runtime subclass.
            val type = object : TypeToken<OrderDataImpl>() {}.type
            val json = gson.toJson(data, type) ?: ""

            LogUtils.saveLog("creatingOrderImpl", json)
            val url = apiUrl + "order"
            val request = buildRequestPost(url, json, needAuth = true)
            val respond: BaseRespond<CreateOrderResult> =
                sendRequest(request, this@ApiUtils, "createOrder")

            emit(respond)
        }

    /**
     * If serialization throws, the exception is reported and the block returns without emitting,
     * so collectors see the flow complete with no value.
     */
    private fun getEstimationPrice(data: OrderMinimalDataImpl): Flow<BaseRespond<EstimationPrices>> = defaultFlow {
        // gson.toJson returns a non-null String, so the elvis return can only be reached through
        // the catch branch.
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

    /**
     * The FAQ, support-phone, favourite-address, problem and invite-text getters all share one
     * shape: an authorized GET with a fixed action, with the result emitted as it comes back.
     */
    fun getFaqInfo(): Flow<BaseRespond<List<FaqData>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getFaq", true)
            emit(sendRequest(request, this@ApiUtils, "getFaqInfo"))
        }
    }

    fun getSupportPhone(): Flow<BaseRespond<SupportPhone>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getSupportPhone", true)
            emit(sendRequest(request, this@ApiUtils, "getSupportPhone"))
        }
    }

    fun getFavouriteAddresses(): Flow<BaseRespond<List<FavouriteAddress>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/address?action=getFavoriteAddress", true)
            emit(sendRequest(request, this@ApiUtils, "getFavouriteAddresses"))
        }
    }
    val favouriteAddresses: Flow<BaseRespond<List<FavouriteAddress>>> @JvmName("favouriteAddresses") get() = getFavouriteAddresses()

    fun getSupportProblems(): Flow<BaseRespond<List<SupportProblem>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getProblems", true)
            emit(sendRequest(request, this@ApiUtils, "getSupportProblems"))
        }
    }

    /**
     * Always passes null for the partner, so the public form never adds partner_id.
     */
    fun getAggregators(orderId: String): Flow<BaseRespond<AggregatorResultData>> {
        return getAggregators(orderId, null)
    }

    private fun getAggregators(
        orderId: String,
        partnerId: String?
    ): Flow<BaseRespond<AggregatorResultData>> {
        return defaultFlow {
            val url = "${apiUrl}order/?action=getPartnersEstimationPrices&order_id=$orderId"
            // With partnerId null the URL ends at order_id; otherwise "&partner_id=" plus the
            // value is appended. Neither value is URL-encoded.
            val request = buildRequestGet(if (partnerId == null) url else "$url&partner_id=$partnerId", true)
            emit(sendRequest(request, this@ApiUtils, "getAggregators"))
        }
    }

    fun getInviteText(): Flow<BaseRespond<PromoShareText>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/promocodes/?action=getInviteText", true)
            emit(sendRequest(request, this@ApiUtils, "getInviteText"))
        }
    }

    // Paths are appended straight onto apiUrl, so it must end with a slash.
    // Sends a support message as a multipart form; the file, problem and order are optional.
    fun sendMessageToSupport(
        file: File?,
        message: String,
        problemId: Int? = null,
        orderId: Int? = null
    ): Flow<BaseRespond<String>> = defaultFlow {
        // Only "message" is always present. The file, problem_id and order_id parts are added only
        // when they are non-null, so the server sees at most four form fields.
        val url = "${apiUrl}client/messages/?action=sendMessage"
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("message", message)
            .apply {
                if (file != null) {
                    // The file is streamed as application/octet-stream under the field "upload",
                    // keeping its own file name. Its content is not read while the body is built.
                    addFormDataPart("upload", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                }
                if (problemId != null) {
                    addFormDataPart("problem_id", problemId.toString())
                }
                if (orderId != null) {
                    addFormDataPart("order_id", orderId.toString())
                }
            }
            .build()
        val request = buildRequestPost(url, body, true)
        // The send runs on Dispatchers.IO, and the result is emitted back in the collector's
        // context.
        val data = withContext(Dispatchers.IO) {
            sendRequest<String>(request, this@ApiUtils, "sendMessageToSupport")
        }
        emit(data)
    }

    fun getPlannedOrders(): Flow<BaseRespond<PreOrderResult>> = defaultFlow {
        val url = "${apiUrl}order?action=getDelayedOrders"
        val request = buildRequestGet(url, true)
        val data = withContext(Dispatchers.IO) {
            sendRequest<PreOrderResult>(request, this@ApiUtils, "getPlannedOrders")
        }
        emit(data)
    }
    val plannedOrders: Flow<BaseRespond<PreOrderResult>> @JvmName("plannedOrders") get() = getPlannedOrders()

    /**
     * This body and the one in createAggregatorOrder have the same shape and differ only in the
     * action. Both ids are JSON-quoted strings.
     */
    fun cancelAggregatorOrder(
        orderId: String,
        aggregatorId: String
    ): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}order/?action=cancelPartnerOrder"
        val body =
            "{ \"order_id\": ${JSONObject.quote(orderId)}, \"partner_id\": ${JSONObject.quote(aggregatorId)} }"
        val request = buildRequestPost(url, body = body, needAuth = true)
        val data = withContext(Dispatchers.IO) {
            sendRequest<String>(request, this@ApiUtils, "cancelAggregatorOrder")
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
            sendRequest<String>(request, this@ApiUtils, "createAggregatorOrder")
        }
        emit(data)
    }

    fun getClientOptions(cityId: String? = null): Flow<BaseRespond<ClientOptions>> = defaultFlow {
        val url = StringBuilder("${apiUrl}client/options")
        // Only a non-null cityId adds a query: "5" gives client/options?city_id=5, while null
        // requests client/options with no query.
        cityId?.let { url.append("?city_id=$it") }
        val request = buildRequestGet(url.toString(), true)
        val data = withContext(Dispatchers.IO) {
            sendRequest<ClientOptions>(request, this@ApiUtils, "getClientOptions")
        }
        emit(data)
    }

    fun changeUserName(newName: String): Flow<BaseRespond<String?>> = defaultFlow {
        // The raw string keeps the JSON braces readable, and JSONObject.quote escapes the name.
        // The same applies to changeUserEmail and removeFavouriteAddress.
        val request = buildRequestPost("${apiUrl}client/register/?action=changeName", """{"name": ${JSONObject.quote(newName)}}""", true)
        emit(sendRequest(request, "changeUserName"))
    }

    fun rateOrder(orderId: String, rate: Float): Flow<BaseRespond<String?>> = defaultFlow {
        // The request is built and sent entirely by rateOrderRequest; this flow only emits its
        // result.
        emit(rateOrderRequest(orderId, rate))
    }

    fun changeUserEmail(newEmail: String): Flow<BaseRespond<String?>> = defaultFlow {
        val request = buildRequestPost("${apiUrl}client/register/?action=changeEmail", """{"email": ${JSONObject.quote(newEmail)}}""", true)
        emit(sendRequest(request, "changeUserEmail"))
    }

    fun addFavouriteAddress(address: FavouriteAddress): Flow<BaseRespond<FavouriteAddressResult?>> = defaultFlow {
        // toJson(false) output is embedded unquoted as the value of "data", so it must already be
        // valid JSON.
        val request = buildRequestPost("${apiUrl}client/address/?action=addFavoriteAddress", """{"data": ${address.toJson(false)}}""", true)
        emit(sendRequest(request, "addFavouriteAddress"))
    }

    fun updateFavouriteAddress(address: FavouriteAddress): Flow<BaseRespond<FavouriteAddressResult?>> = defaultFlow {
        // address.id is placed between quotes as it is. The log tag here uses the "Favorite"
        // spelling, unlike the method name.
        val request = buildRequestPost("${apiUrl}client/address/?action=updateFavoriteAddress", """{ "address_id": "${address.id}", "data": ${address.toJson(false)}}""", true)
        emit(sendRequest(request, "updateFavoriteAddress"))
    }

    fun removeFavouriteAddress(addressId: String): Flow<BaseRespond<String?>> = defaultFlow {
        val request = buildRequestPost("${apiUrl}client/address/?action=deleteFavoriteAddress", """{"address_id": ${JSONObject.quote(addressId)}}""", true)
        emit(sendRequest(request, "removeFavouriteAddress"))
    }

    fun getOrderFullInfo(orderId: String): Flow<BaseRespond<OrderFullInfo?>> = defaultFlow {
        // The order id becomes a path segment, so an id of 42 requests order/42.
        val request = buildRequestGet("${apiUrl}order/$orderId", true)
        emit(sendRequest(request, "getOrderFullInfo"))
    }

    // Functions that return flows of API responses: order history, FCM token saving,
    // activation email, order cancellation, card removal and the cashback check.
    // Each one builds an authorized request, sends it on the IO dispatcher and emits the response.
    fun getOrdersHistory(): Flow<BaseRespond<OrderHistoryResult>> = defaultFlow {
        val url = apiUrl + "order?action=getOrders"
        val request = buildRequestGet(url, true)

        // Emits inside the flow after withContext returns, so the emission happens in the
        // collector's context, not on IO.
        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "getOrdersHistory") })
    }
    val ordersHistory: Flow<BaseRespond<OrderHistoryResult>> @JvmName("ordersHistory") get() = getOrdersHistory()

    fun saveFcmToken(token: String): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=saveRegistrationId"
        // The token is placed between quotes without escaping under the key "registration_id".
        val jsonBody = "{\"registration_id\": \"$token\"}"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "saveFcmToken") })
    }

    fun sendActivityEmail(): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=activateEmail"
        // Sends an empty string body, which still makes this a POST request.
        val request = buildRequestPost(url, "", true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "sendActivityEmail") })
    }

    fun cancelOrder(orderId: String, cancelCode: Int = 2): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}order/$orderId?action=cancelOrder"
        // The numeric code is sent as a JSON string, so the default 2 produces { "data": { "code":
        // "2" } }.
        val jsonBody = "{ \"data\": { \"code\": \"$cancelCode\" } }"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "cancelOrder") })
    }

    fun removeCard(cardId: String): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=deleteCard"
        // Strip a leading "<digit>_" prefix from the card id
        val fixCardId = cardId.replace(Regex("^\\d_"), "")
        val jsonBody = "{\"card_id\": \"$fixCardId\"}"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "removeCard") })
    }

    fun canUseCashback(): Flow<BaseRespond<CanUseCashback>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=getUseCashbackFunds"
        val request = buildRequestGet(url, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "canUseCashback") })
    }

    fun setUseCashback(canUse: Boolean): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=setUseCashbackFunds"
        // Kotlin prints a Boolean as true or false, which is a valid JSON literal, so no quoting
        // is needed here.
        val body = "{ \"use_cashback_funds\": $canUse }"
        val getOrdersRequest = buildRequestPost(url, body, true)

        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "setUseCashback")
        }

        emit(respond)
    }

    /**
     * getClientInfo, deleteAccount and sync reuse the variable name getOrdersRequest. Each one
     * just builds its own request and sends it on IO.
     */
    fun getClientInfo(): Flow<BaseRespond<UserInfo>> = defaultFlow {
        val url = "${apiUrl}client"
        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<UserInfo> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "getClientInfo")
        }

        emit(respond)
    }

    fun deleteAccount(): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=deleteAccount"
        val getOrdersRequest = buildRequestPost(url, "", true)

        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "deleteAccount")
        }

        emit(respond)
    }

    fun sync(): Flow<BaseRespond<SyncData>> = defaultFlow {
        val url = "${apiUrl}client/sync"
        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<SyncData> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "sync")
        }

        emit(respond)
    }

    fun sendUserAddressFromGeoPoint(
        currentLatitude: Float,
        currentLongitude: Float
    ): Flow<BaseRespond<String?>> = defaultFlow {
        val url = "${apiUrl}client/address/?action=setLocation"
        // Floats are written with Kotlin's toString, so 55.75f becomes 55.75 as a JSON number.
        val body = """{ "latitude": $currentLatitude, "longitude": $currentLongitude}"""

        val getOrdersRequest = buildRequestPost(url, body, true)

        val respond: BaseRespond<String?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "sendUserGeoPoint")
        }

        emit(respond)
    }

    /**
     * Splits the GeoPoint into its latitude and longitude, which the private overload takes as
     * Float.
     */
    fun getArrivalTime(
        currentPosition: GeoPoint
    ): Flow<BaseRespond<DriverArrivalTime?>> = getArrivalTime(
        currentPosition.latitude,
        currentPosition.longitude
    )

    private fun getArrivalTime(
        currentLatitude: Float,
        currentLongitude: Float
    ): Flow<BaseRespond<DriverArrivalTime?>> = defaultFlow {
        // The coordinates go into the query string via Float.toString, for example
        // &latitude=55.75&longitude=37.6.
        val url = "${apiUrl}client/address/?action=getArrivalTime" +
                "&latitude=$currentLatitude" +
                "&longitude=$currentLongitude"

        val getOrdersRequest = buildRequestGet(url, true)

        val respond: BaseRespond<DriverArrivalTime?> = withContext(Dispatchers.IO) {
            sendRequest(getOrdersRequest, "getArrivalTime")
        }

        emit(respond)
    }

    /**
     * Not a flow: it returns the response directly and runs on IO. It uses the private
     * sendRequest(tag, request) overload defined further down.
     */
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

    /**
     * Every GET URL is logged before the request is built. Auth handling is left to buildRequest
     * and buildRequestWork.
     */
    internal suspend fun buildRequestGet(url: String, needAuth: Boolean): Request {
        LogUtils.saveLog("buildRequestGet", "Calling [$url]")
        val builder = buildRequest(url, needAuth)
        builder.get()
        return builder.build()
    }

    /**
     * String.replace removes every "/api" in apiUrl, not only the last one, so a base x/api/
     * becomes x/. The current token is appended to the query, and the subscribe and cashback URLs
     * follow the same rule.
     */
    fun getPaymentUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/cards/add/?token=${getToken()}"
    }
    val paymentUrl: String @JvmName("paymentUrl") get() = getPaymentUrl()

    fun getSubscribeUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/subscriptions?token=${getToken()}"
    }
    val subscribeUrl: String @JvmName("subscribeUrl") get() = getSubscribeUrl()


    fun getCashbackUrl(): String {
        return "${apiUrl.replace("/api", "")}client-app/referral-cashback/?token=${getToken()}"
    }
    val cashbackUrl: String @JvmName("cashbackUrl") get() = getCashbackUrl()

    /**
     * Logs both the URL and the full body, then creates the body with a null media type, so no
     * Content-Type comes from the body itself.
     */
    internal suspend fun buildRequestPost(url: String, body: String, needAuth: Boolean): Request {
        LogUtils.saveLog("buildRequestPost", "Calling [$url], sending [$body]")
        return buildRequestPost(url, RequestBody.create(null, body), needAuth)
    }

    /**
     * The multipart form in sendMessageToSupport uses this overload directly, so its body is not
     * logged.
     */
    internal suspend fun buildRequestPost(url: String, body: RequestBody, needAuth: Boolean): Request {
        val builder = buildRequest(url, needAuth)
        builder.post(body)
        return builder.build()
    }

    /**
     * Runs buildRequestWork on Dispatchers.IO with this instance and the needAuth flag, and
     * returns the builder before any method is set.
     */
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
        // The phone is inserted without quotes, while the timestamp and sign are quoted strings.
        // The sign follows the same phone, time and secret order as requestConfirmCode.
        val body = "{ \"phone\": $phone, \"timestamp\": \"$time\", \"sign\": \"$sign\" }"

        val request = buildRequestPost(url, body, true)

        val result = sendRequest<String>("changePhone", request)
        emit(result)
    }

    // Detects database or framework error pages returned by the server instead of JSON
    internal fun bodyContainsError(body: String): Boolean {
        // Matching ignores case, and one marker anywhere in the body is enough to return true,
        // even if the rest of the body is well-formed JSON.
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

    /**
     * Moves the shared sendRequestWork call onto Dispatchers.IO. Reified T keeps the response type
     * available to it at runtime.
     */
    private suspend inline fun <reified T> sendRequest(tag: String, request: Request): BaseRespond<T> = withContext(Dispatchers.IO) {
        sendRequestWork(request, this@ApiUtils, tag)
    }

    /**
     * Unlike sendRequest, this returns the parsed T itself, or null. Every failure is logged under
     * the tag, reported, and then turned into null.
     */
    private suspend inline fun <reified T> sendClassicRequest(tag: String, request: Request): T? = withContext(Dispatchers.IO) {
        try {
            // A missing body makes the !! throw, which the final catch turns into a null result.
            // An empty body string makes Gson return null rather than throw.
            val bodyStr = getClient().newCall(request).execute().body()!!.string()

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
        // Reached only after one of the catch blocks has run, because a successful parse already
        // returned.
        return@withContext null
    }

    /**
     * The query is form-encoded in UTF-8. isTo adds &isTo=1 for true and &isTo=0 for false, and
     * null leaves the parameter out.
     */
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

    // The address search, the geocoder decoding flows and the device metric request.
    fun getSearchPopularAddresses(query: String): Flow<BaseRespond<List<SearchAddressResult>>> {
        // Calls the same searchAddress action as searchAddress but never sends isTo, and it logs
        // under the same "searchAddress" tag.
        return defaultFlow {
            val url = "${apiUrl}client/address/?action=searchAddress&query=${URLEncoder.encode(query, "UTF-8")}"
            val request = buildRequestGet(url, true)
            val respond = sendRequest<List<SearchAddressResult>>(request, "searchAddress")
            emit(respond)
        }
    }

    /**
     * Both sign builders go through here, passing the same string as both arguments of
     * EncryptionUtils.md5.
     */
    private fun md5(body: String): String {
        return EncryptionUtils.md5(body, body)
    }

    /**
     * The flow is cold and runs on Dispatchers.IO through flowOn, so each collection makes at most
     * two geocoder calls.
     */
    fun decode(
        point: GeoPoint,
        reason: String,
        maxResults: Int = 1,
        useKindHouse: Boolean = true
    ): Flow<AddressData?> {
        return flow<AddressData?> {
            val decoderResponse = callDecoder(point, reason, maxResults, useKindHouse)
            // A second call without kind=house is made only when the first response is non-null
            // and has zero items. A null response, for example after a timeout, is not retried and
            // gives AddressData.from(null).
            val data =
                if (decoderResponse == null || decoderResponse.itemsCount != 0) //если нашли даже примерный адрес
                    AddressData.from(
                        decoderResponse?.buildSimpleItem()
                    )
                else //если не получилось найти по-умному, просто ищем
                    AddressData.from(
                        callDecoder(point, reason, maxResults, false)?.buildSimpleItem()
                    )
            // Overwrites the decoded coordinates with the point that was asked for, so callers get
            // back exactly their own point.
            data?.geoPoint = point
            emit(data)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Returns null on any network, parsing or other failure instead of throwing. The decode flow
     * relies on this to tell a failed call from an empty result.
     */
    private suspend fun callDecoder(
        point: GeoPoint,
        reason: String,
        maxResults: Int = 1,
        useKindHouse: Boolean = true
    ): YCallResponse? {
        // The counter only goes up while logging is enabled, so it counts logged decoder calls,
        // not all decoder calls.
        if (ExceptionCatcher.ENABLE_LOGGING) {
            LogUtils.run {
                decodeRequestCount++
                saveLog("YA_DECODER_CALLER", "calling decoder $decodeRequestCount [$reason]")
            }
        }
        // The key and format are fixed. maxResults fills &results, and useKindHouse adds
        // &kind=house only when true.
        val url = "${ApiVariables.GEOCODER_URL}?geocode=${point.toDecoder()}" +
                "&apikey=${ApiVariables.GEOCODER_KEY}&format=json" +
                (if (useKindHouse) "&kind=house" else "") + "&results=$maxResults&lang=ru_RU"
        val request: Request =
            Request.Builder()
                .url(url)
                .get()
                .build()
        // This request is built directly with Request.Builder, so it does not go through
        // buildRequestWork or carry the user token.
        return withContext(Dispatchers.IO) {
            try {
                val response: Response = getClient().newCall(request).execute()
                val responseString = response.body()!!.string()
                LogUtils.saveLog("decode", responseString)
                gson.fromJson<YCallResponse>(
                    responseString,
                    object : TypeToken<YCallResponse>() {}.type
                )
            } catch (e: UnknownHostException) {
                ExceptionCatcher.print(e)
                LogUtils.saveLog("decode", e.getString())
                null
            } catch (e: SocketTimeoutException) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            } catch (e: JsonSyntaxException) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            } catch (e: Exception) {
                LogUtils.saveLog("decode", e.getString())
                ExceptionCatcher.print(e)
                null
            }
        }.also {
            // This runs for both success and failure. A null result logs the text "null" because
            // the chain ends in a nullable toString.
            LogUtils.saveLog(
                "decode",
                it?.response?.collection?.metadata.toString()
            )
        }
    }

    /**
     * The device id is placed between quotes without escaping under the key
     * "app_metrica_device_id".
     */
    fun sendDeviceMetricId(deviceId: String): Flow<BaseRespond<String>> {
        return defaultFlow {
            val url = "${apiUrl}client/analytics"
            val params = "{ \"app_metrica_device_id\": \"${deviceId}\" }"
            val request = buildRequestPost(url, params, true)
            val respond = sendRequest<String>(request, "sendDeviceMetricId")
            emit(respond)
        }
    }

    /**
     * Gives Java callers, who cannot use Kotlin default arguments, the defaults of one result and
     * the house filter on.
     */
    fun decode(point: GeoPoint, reason: String): Flow<AddressData?> {
        return decode(point,reason,1,true)
    }

    /**
     * The same idea for Java callers who pass maxResults but keep the house filter on.
     */
    fun decode(point: GeoPoint, reason: String, maxResults: Int): Flow<AddressData?> {
        return decode(point,reason,maxResults,true)
    }
}
