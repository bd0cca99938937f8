/*
 * Checks the subscription entry points on the main screen against the test backend. In the first
 * test the plan is bought by posting the subscription page's form directly. The map block must
 * then show the plan's name and open an ActivityWebView on that same page, with the user's token
 * in its address. In the second test a user with no plan sees the menu's subscription item, and
 * that item and the payment method sheet's banner must each start one page with the same address.
 * Every test closes its launched activities afterwards.
 */
package ru.gardador.design.screens.core

import com.gardador.full.AppHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubscriptionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @After fun close() = AppHarness.closeAll()

    @Test
    fun theMapBlockShowsThePlanTheServerReportsAndOpensTheSubscriptionPage() {
        ShadowChoreographer.setPaused(true)
        // The token from the login is part of the page address the app is expected to open.
        val token = AppHarness.logIn("9160000021").token
        // The plan is bought on the subscription page, as its form posts it.
        val page = "${AppHarness.server.webUrl()}client-app/subscriptions?token=$token"
        (URL(page).openConnection() as HttpURLConnection).run {
            // Redirects are not followed, so the form's own answer is checked here; any 4xx or 5xx
            // code makes check throw and fails the test.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("plan=Premium".toByteArray()) }
            check(responseCode in 200..399)
        }
        val main = AppHarness.launch()
        // The plan's name appears once the client's data has come in from the server.
        AppHarness.until { "Premium" in AppHarness.texts(main) }

        AppHarness.click(main, "Premium")
        // nextStartedActivity takes the started intent off the queue, so each later read sees only
        // newer starts.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ActivityWebView::class.java.name, opened.component!!.className)
        assertEquals(page, opened.getStringExtra("URL_TO_OPEN"))
    }

    @Test
    fun withNoPlanTheMenuBlockAndThePaymentBannerOpenTheSubscriptionPage() {
        ShadowChoreographer.setPaused(true)
        val page = "${AppHarness.server.webUrl()}client-app/subscriptions?token=${AppHarness.logIn("9160000022").token}"
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val main = AppHarness.launch()
        AppHarness.clickDescribed(main, "menu_drawer")
        AppHarness.until { AppHarness.texts(main).containsAll(listOf("Подписка с выгодой на каждую поездку", "ВЫКЛ")) }
        AppHarness.click(main, "Подписка с выгодой на каждую поездку")
        assertEquals(page, app.nextStartedActivity.getStringExtra("URL_TO_OPEN"))

        // The payment method sheet, as the order form's payment row posts it: one tap, one page.
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderSelectPaymentMethod)
        // The banner node may not exist until the sheet is composed, so a click that throws counts
        // as not there yet and is tried again.
        AppHarness.until { runCatching { AppHarness.clickDescribed(main, "ad banner1") }.isSuccess }
        assertEquals(page, app.nextStartedActivity.getStringExtra("URL_TO_OPEN"))
        // An empty queue shows that the banner tap started exactly one activity.
        assertNull(app.nextStartedActivity)
    }
}
