/*
 * Drives the whole app through AppHarness from ActivitySplash. Each test launches, taps and types
 * on Compose nodes by their text or description, and follows the screens each step opens,
 * asserting which activity stays. The backend starts once for the class, and close() ends every
 * screen after each test so none runs on into the next. The last two tests seed stored login data
 * before launch and check where the splash sends the user.
 */
package ru.gardador.design.activities

import android.Manifest
import android.content.Context
import android.view.View
import android.webkit.WebView
import com.gardador.full.AppHarness
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.R

/** The first run: a new user from the splash to the main screen; the splash with a saved login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirstRunTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHarness.startBackend() }
    }

    @After fun close() = AppHarness.closeAll()

    @Test
    fun newUserWalksFromSplashToMain() {
        ShadowChoreographer.setPaused(true)
        // Both location permissions are granted before launch, so the screens run as for a user
        // who has allowed location.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val welcome = AppHarness.launch()
        // With no saved login, the splash hands over to the welcome screen.
        assertEquals(ActivityWelcome::class.java, welcome.javaClass)
        AppHarness.click(welcome, "Пропустить")
        val login = AppHarness.follow(welcome)
        assertEquals(ActivityLogin::class.java, login.javaClass)

        // The phone goes into the first editable field on screen; it is not logIn's default
        // number.
        AppHarness.type(login, "9161112233")
        AppHarness.click(login, "Продолжить")
        // The code step appears only once the server has answered, so the code is read only after
        // that text shows.
        AppHarness.until { "Код из SMS" in AppHarness.texts(login) }
        AppHarness.type(login, AppHarness.server.lastCode("9161112233"))
        AppHarness.click(login, "Продолжить")
        // The login answer offers a user without a plan the subscription, with the server's button text
        val banner = AppHarness.follow(login)
        assertEquals(ActivitySubscriptionBanner::class.java, banner.javaClass)
        assertTrue("Оформить подписку" in AppHarness.texts(banner))
        // The banner's close icon is found by its content description, not by text.
        AppHarness.clickDescribed(banner, "clear")
        val main = AppHarness.follow(banner)
        assertEquals(ActivityMain::class.java, main.javaClass)
        assertTrue("Куда едем?" in AppHarness.texts(main))
    }

    /** The login's agreement link: the web view with its title, its progress while the page loads, its back arrow. */
    @Test
    fun theAgreementOpensInTheWebView() {
        ShadowChoreographer.setPaused(true)
        val welcome = AppHarness.launch()
        AppHarness.click(welcome, "Пропустить")
        val login = AppHarness.follow(welcome)
        // Only part of the sentence's text is given, so the node containing it is tapped.
        AppHarness.click(login, "пользовательского соглашения")
        val web = AppHarness.follow(login)
        assertEquals(ActivityWebView::class.java, web.javaClass)
        assertTrue("Пользовательское соглашение" in AppHarness.texts(web))
        val page = web.requireViewById<WebView>(R.id.webView)
        val progress = web.requireViewById<View>(R.id.progress)
        // The address is the terms URL that startBackend built from the stub's web URL.
        assertEquals(AppHarness.server.webUrl() + "client-app/terms", shadowOf(page).lastLoadedUrl)
        // What the page's engine reports as it loads the address the screen gave it
        shadowOf(page).webViewClient.onPageStarted(page, shadowOf(page).lastLoadedUrl, null)
        // The progress view may change only on a later pass of the main thread, so each check
        // waits with until instead of asserting at once.
        AppHarness.until { progress.visibility == View.VISIBLE }
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        AppHarness.until { progress.visibility == View.GONE }
        // The back arrow finishes the web screen instead of opening another.
        web.requireViewById<View>(R.id.back_arrow).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun oldVersionLoginCarriesOver() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // logIn gives a token the server accepts; clearing the settings then leaves the old store
        // below as the only place that holds it.
        val token = AppHarness.logIn().token
        SettingUtils(app).clearUserData()
        // The older version's store: one row whose authReducer holds the user as JSON text
        val user = JSONObject(mapOf("login" to "9161234567", "email" to "", "name" to "Иван", "token" to token, "promo_code" to ""))
        val value = JSONObject(mapOf("authReducer" to JSONObject(mapOf("userData" to user)).toString())).toString()
        // The store is the RKStorage database, holding a catalystLocalStorage row under
        // persist:root whose value nests the user as JSON text.
        app.openOrCreateDatabase("RKStorage", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
            it.execSQL("INSERT INTO catalystLocalStorage (key, value) VALUES (?, ?)", arrayOf("persist:root", value))
        }
        // The splash finds the token in the old store and goes straight to main, and the next line
        // checks that the token was copied into the current settings.
        assertEquals(ActivityMain::class.java, AppHarness.launch().javaClass)
        assertEquals(token, SettingUtils(app).readSetting().token)
    }

    @Test
    fun rejectedTokenGoesBackToLogin() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        AppHarness.logIn()
        // The saved token is replaced with one the server does not know, so the splash's check of
        // it is refused.
        SettingUtils(app).applySettings { token = "no-longer-valid" }
        assertEquals(ActivityLogin::class.java, AppHarness.launch().javaClass)
        // The refusal also clears the saved token, not only the screen shown.
        assertEquals("", SettingUtils(app).readSetting().token)
    }
}
