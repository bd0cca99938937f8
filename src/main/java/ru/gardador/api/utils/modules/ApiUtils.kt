package ru.gardador.api.utils.modules

import android.content.Context
import android.os.Build
import android.util.Size
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.LoginResult
import ru.gardador.api.data.api.PromoCodeActivator
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.data.api.order.OrderDataImpl
import ru.gardador.api.defaultFlow
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.AppUtils
import ru.gardador.api.utils.serializers.AddressFromSerializer
import ru.gardador.api.utils.serializers.AddressToSerializer
import ru.gardador.api.utils.serializers.OrderSerializer

@Module
internal class ApiUtils @Inject constructor(context: Context) {

    private val apiUrl: String          = ApiVariables.API_URL
    private val appSecret: String       = ApiVariables.APP_SECRET
    private val apiVersion: String      = ApiVariables.API_VERSION

    /**
     * The client is created on the first request, not when this object is injected.
     */
    private val client by lazy { generateClient() }

    /**
     * These three types are written by their own serializers instead of by Gson's reflection.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(AddressFrom       ::class.java, AddressFromSerializer())
        .registerTypeAdapter(AddressTo         ::class.java, AddressToSerializer())
        .registerTypeAdapter(OrderDataImpl    ::class.java, OrderSerializer())
        .create()


    private val settingUtils            by lazy { SettingUtils(context) }
    /**
     * Read from settings on every access, so a token saved after this object was created is still
     * picked up.
     */
    private val token:           String get() { return settingUtils.readSetting().token }

    /**
     * Pixel size from the display metrics at first use; it is cached, so a later rotation does not
     * change it.
     */
    private val screenSize              by lazy {
        val metrics = context.resources.displayMetrics
        Size(metrics.widthPixels, metrics.heightPixels)
    }
    /**
     * Built once per instance as a comma-joined list in a fixed field order; changing the order or
     * adding a field changes the whole string.
     */
    private val deviceAgent             by lazy {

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

    private fun generateClient(): OkHttpClient {
        return OkHttpClient()
    }



    fun checkConfirmCode(phone: String, code: String): Flow<BaseRespond<LoginResult>> = defaultFlow {

        val url = apiUrl + "user/" + phone + "?action=register"
        val body = "{\"code\": \"$code\" }"
        val request = buildRequestPost(url, body, false)
        // The blocking send runs on the IO dispatcher so the collector's thread is never blocked;
        // the flow then emits exactly this one result.
        val result = withContext(Dispatchers.IO) { sendRequest<LoginResult>(request, "checkConfirmCode") }

        emit(result)
    }

    fun getUserComments(address: String): Flow<BaseRespond<List<String>>> = defaultFlow {

        val url = apiUrl + "client/address/?action=getAddressComments&address=" + address
        val request = buildRequestGet(url, true)
        val result  = withContext(Dispatchers.IO) { sendRequest<List<String>>(request, "getUserComments") }

        emit(result)
    }

    fun checkConfirmChangeNumber(phone: String, code: String): Flow<BaseRespond<String>> = defaultFlow {

        val url = apiUrl + "client/register/?action=confirmChangePhone"
        val body = "{\"code\": \"$code\", \"phone\": \"$phone\" }"
        val request = buildRequestPost(url, body, true)
        val result = withContext(Dispatchers.IO) { sendRequest<String>(request, "checkConfirmChangeNumber") }

        emit(result)
    }

    fun activatePromoCode(code: String): Flow<BaseRespond<PromoCodeActivator>> = defaultFlow {

        val url = apiUrl + "client/promocodes/?action=enterCode"
        val body = "{\"code\": \"${code}\"}"
        val request = buildRequestPost(url, body, true)
        val result = withContext(Dispatchers.IO) { sendRequest<PromoCodeActivator>(request, "activatePromoCode") }

        emit(result)
    }
}
