/*
 * Loads the URL from the launching intent in a WebView with JavaScript enabled, and finishes at
 * once when that URL is missing or blank. A progress bar follows the shared page-loading flag, and
 * both the arrow and system back step back through the WebView history before finishing. A network
 * callback opens ActivityNoConnection when the connection stays lost, and the client from
 * AppVars.getClient can replace this screen with ActivitySharePromo.
 */
package ru.gardador.design.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.delay
import ru.gardador.api.interfaces.INetworkCallback
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.databinding.ActivityWebViewBinding
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

class ActivityWebView : BaseActivity() {

    companion object {
        const val KEY_URL_TO_OPEN = "URL_TO_OPEN"
        const val KEY_USE_TITLE = "USE_TITLE"
    }

    /**
     * Latest connection state from the network callback, read again after the delay in
     * checkNetworkCapabilities.
     */
    private var newNetworkState: Boolean = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val url = intent.getStringExtra(KEY_URL_TO_OPEN)
        if (url.isNullOrBlank()) {
            finish()
            return
        }

        deviceUtils.requestNetworkCallback(object : INetworkCallback {
            override fun onNetworkChange(hasConnection: Boolean) {
                newNetworkState = hasConnection
                if (!newNetworkState)
                    checkNetworkCapabilities()
            }
        })

        Variables.getInstance().urlToOpen = url

        val useTitle = intent.getBooleanExtra(KEY_USE_TITLE, false)

        val root = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(root.root)

        // Подписка на загрузку web страницы
        Variables.getInstance().WEB_PAGE_IS_LOADING.observe(this) { status ->
            root.progress.visibility = if (status) View.VISIBLE else View.GONE
        }

        // Подключаем веб-клиент и открываем ссылку
        root.webView.webViewClient = AppVars.getClient {
            startActivity(Intent(this, ActivitySharePromo::class.java))
            finish()
        }

        root.webView.settings.javaScriptEnabled = true
        root.webView.loadUrl(url)

        // The header shows the user agreement title only when useTitle is true, and only then does
        // the back arrow send the privacy back metric.
        root.title.text = if (useTitle) "Пользовательское соглашение" else ""
        root.backArrow.setOnClickListener {
            if (useTitle) AppMetrics.AuthPhone.onClickBackPrivacy()
            if (root.webView.canGoBack())
                root.webView.goBack()
            else
                finish()
        }

        // Same history-then-finish rule as the back arrow, but no metric is sent.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (root.webView.canGoBack())
                    root.webView.goBack()
                else
                    finish()
            }
        })
    }

    private fun checkNetworkCapabilities() {
        runThread {
            // If the connection drops and comes back within 1000 ms, newNetworkState is true again
            // by this check and no screen opens.
            delay(1000L)
            if (!newNetworkState) runOnUiThread {
                startActivity(Intent(this@ActivityWebView, ActivityNoConnection::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        deviceUtils.dispose()
    }
}
