package ru.gardador.design.screens.core

import com.gardador.full.AppHarness
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.activities.ActivityWebView
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubscriptionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun theMapBlockShowsThePlanTheServerReportsAndOpensTheSubscriptionPage() {
        ShadowChoreographer.setPaused(true)
        val token = AppHarness.logIn("9160000021").token
        // The plan is bought on the subscription page, as its form posts it.
        val page = "${AppHarness.server.webUrl()}client-app/subscriptions?token=$token"
        (URL(page).openConnection() as HttpURLConnection).run {
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("plan=Premium".toByteArray()) }
            check(responseCode in 200..399)
        }
        val main = AppHarness.launch()
        AppHarness.until { "Premium" in AppHarness.texts(main) }

        AppHarness.click(main, "Premium")
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, opened.component!!.className)
        assertEquals(page, opened.getStringExtra("URL_TO_OPEN"))
    }
}
