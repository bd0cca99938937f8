/*
 * Adds a card through the payment methods sheet and then removes it. The card page loaded in the
 * web view is filled by posting its form straight to the test server. The redirect the server
 * answers with is handed to the web view's client, as if the web view had followed it, and the
 * sheet must then list the card's masked number. A long press and a confirmation remove the card;
 * a removal message appears and the sheet stays on the payment method menu.
 */
package ru.gardador.design.screens.menu

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.gardador.full.AppHarness
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import java.net.HttpURLConnection
import java.net.URL

/** The menu's payment methods: a card added on the card page in the web view, then removed by a long press. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the sheet's lists show all their rows
class PaymentMethodsTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    @Test
    fun addCardAndRemoveIt() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val a = AppHarness.launch()
        AppHarness.click(a, "Способ оплаты")
        AppHarness.until { AppHarness.texts(a).contains("Наличными") }

        AppHarness.click(a, "Добавить карту")
        // The web view is added when the card page opens, so the view tree is searched until it
        // appears.
        AppHarness.until { webView(a.window.decorView) != null }
        val web = webView(a.window.decorView)!!
        // The user fills the card page the web view shows; the page answers with its success address.
        val page = shadowOf(web).lastLoadedUrl
        val post = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holding the success address can be
        // read.
        post.instanceFollowRedirects = false
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write("number=4242424242424242&exp=12/30&cvc=123".toByteArray()) }
        // Location may be relative, so it is resolved against the page address.
        val success = URL(URL(page), post.getHeaderField("Location")).toString()
        // Handing the success address to the web view's client acts as the web view following the
        // redirect itself.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(success))
        AppHarness.until { AppHarness.texts(a).contains("•••• 4242") }

        AppHarness.click(a, "•••• 4242", long = true)
        AppHarness.until { AppHarness.texts(a).contains("Подтвердить") }
        AppHarness.click(a, "Подтвердить")
        AppHarness.until { AppHarness.texts(a).contains("Карта удалена") }
        // The message may show before the list updates, so the card's removal from the list is
        // waited for separately.
        AppHarness.until { !AppHarness.texts(a).contains("•••• 4242") }
        assertEquals(BottomSheetEnums.PaymentMethodMenu, SyncProtoRes.CURRENT_SHEET_STATE.value)
    }

    /**
     * Searches the view tree depth-first and returns the first web view found, or null if there is
     * none.
     */
    private fun webView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { webView(v.getChildAt(it)) }
        else -> null
    }

    /**
     * A minimal request marked as a main-frame GET redirect without a user gesture, which is all
     * the client needs here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
