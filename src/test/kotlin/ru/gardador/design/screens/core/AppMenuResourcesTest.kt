package ru.gardador.design.screens.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.gardador.full.AppHarness
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.R
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.theme.DEFAULT_FONTS

/** The menu shows the resources' values: a string with arguments, in the app's font, and a drawable. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppMenuResourcesTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
        @JvmStatic @AfterClass fun stop() { AppHarness.stopBackend() }
    }

    @Test
    fun menuShowsItsTextsFontAndPaymentIcon() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch()
        AppHarness.clickDescribed(main, "menu_drawer")
        val app = RuntimeEnvironment.getApplication()
        val version = app.getString(R.string.menu_version, app.getString(com.gardador.full.R.string.app_name), AppInitializer.info.appVersion)
        // The user's phone as the menu's mask sets it, once the client info has come in
        AppHarness.until { "+7 916 123 45 67" in AppHarness.texts(main) }
        AppHarness.settle(main)
        // The version stands at the menu's foot, below this small screen's edge: its node, laid out.
        assertEquals(DEFAULT_FONTS, AppHarness.textLayout(main, version).layoutInput.style.fontFamily)

        // A new user pays cash: the menu draws the cash icon where its node stands.
        val icon = AppHarness.bounds(main, "payment method")
        val screen = Bitmap.createBitmap(main.window.decorView.width, main.window.decorView.height, Bitmap.Config.ARGB_8888)
        main.window.decorView.draw(Canvas(screen))
        val cash = BitmapFactory.decodeResource(app.resources, ru.gardador.api.R.drawable.cash_green)
        assertEquals(cash.getPixel(cash.width / 2, cash.height / 2), screen.getPixel(icon.center.x.toInt(), icon.center.y.toInt()))
    }
}
