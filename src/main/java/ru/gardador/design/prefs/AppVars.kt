/*
 * Holds app-wide UI and order state in a lazily created singleton that can be thrown away and
 * rebuilt. Screens reach it through getInstance or instance, and the LiveData fields let observers
 * react when values change. processExitProfile drops the shared instance, so the next getInstance
 * call builds a fresh AppVars with default values. The companion also keeps process-wide flags,
 * which that reset leaves alone. It also builds a WebViewClient that hides the WebView while a
 * page loads, reports loading through Variables, and catches payment-success and cashback-invite
 * URLs.
 */
package ru.gardador.design.prefs

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData

import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.OrderData
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.HintOrder
import ru.gardador.design.enums.LoginScreenState
import ru.gardador.design.utils.AppMetrics

class AppVars {

    var currentPinAddress: AddressToFull = AddressToFull.DEFAULT
    var MULTI_CALLED_FROM_CONFIG: Boolean = false
    val HINT_ORDER = MutableLiveData<HintOrder>(HintOrder.None)
    var ORDER_INFO_HEIGHT: Dp = 0.dp
    val CURRENT_LOGIN_INDEX = MutableLiveData<LoginScreenState>(LoginScreenState.EnterPhone)
    var SHOW_LOADING_SCREEN = MutableLiveData(false)
    var SELECTED_QUESTION: FaqData? = null
    var SAVED_ORDER_DATA_RESTORED: Boolean = false
    var SAVED_ORDER_DATA: OrderData? = null
    var CURRENT_SEARCH_FOCUS_TO: Boolean = true
    /**
     * The property already creates a JVM setter with this name and a Boolean parameter, so the
     * rename avoids a clash of two identical JVM signatures.
     */
    @JvmName("putCURRENT_SEARCH_FOCUS_TO")
    fun setCURRENT_SEARCH_FOCUS_TO(value: Boolean) { CURRENT_SEARCH_FOCUS_TO = value }
    val subscribeInfoState = MutableLiveData<SubscribeInfo>(SubscribeInfo())
    var subscribeCanShow: Boolean = false
    var canShowCashback: Boolean = false
    var subscribeButtonText: String = ""
    val mustUpdatePrice = MutableLiveData(false)

    companion object {
        @Volatile
        private var INSTANCE: AppVars? = null
        // These flags live on the companion rather than on INSTANCE, so processExitProfile does
        // not reset them.
        var ACTIVITY_IS_RUNNING = false
        var activityIsDestroyed = true
        var FAST_MOVE_IS_MAIN = false

        @JvmStatic
        fun getInstance(): AppVars {
            // Double-checked locking: the volatile field is read once into a local, and it is read
            // again inside the lock, so two racing threads end up with the same object.
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = INSTANCE ?: AppVars()
                    INSTANCE = instance
                }
            }
            // The assertion cannot fail here, because instance is either read as non-null or
            // assigned inside the lock.
            return instance!!
        }
        val instance: AppVars @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun processExitProfile() {
            // Any caller still holding the old reference keeps using the old object, while new
            // getInstance calls get a fresh one with defaults.
            INSTANCE = null
        }


        @JvmStatic
        fun getClient(onClickCashback: () -> Unit = {}) = object : WebViewClient() {
            // This empty override adds no hook for individual resource loads.
            override fun onLoadResource(view: WebView?, url: String?) {

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The view stays hidden until onPageFinished shows it again, so a half-loaded page
                // is never visible.
                view?.isVisible = false
                Variables.getInstance().WEB_PAGE_IS_LOADING.postValue(true)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request or URL becomes an empty string, so the contains checks below
                // never see null.
                val url = request?.url?.toString() ?: ""
                LogUtils.saveLog("AppVars_client",
                    "[$url]"
                )

                // The client returns to the sheet on top of BACK_STACK only if BACK_STACK holds a
                // value, and it records a card-added metric only when that sheet is
                // OrderSelectPaymentMethod. If BACK_STACK has no value, the URL falls through to
                // the cashback check and then to loadUrl.
                if (url.contains("v2/success?")) {
                    SyncProtoRes.BACK_STACK.value?.let {
                        if (it == BottomSheetEnums.OrderSelectPaymentMethod) {
                            AppMetrics.ConfigOrderInfo.onCardAdded()
                        }
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(it)
                        return true
                    }
                }

                if (url.contains("client-app/referral-cashback/invite")) {
                    onClickCashback()
                    return true
                }
                // Every other URL loads in this same WebView, and returning true tells the WebView
                // the client has handled the navigation itself.
                view?.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.isVisible = true
                Variables.getInstance().WEB_PAGE_IS_LOADING.postValue(false)
            }
        }

    }
}
