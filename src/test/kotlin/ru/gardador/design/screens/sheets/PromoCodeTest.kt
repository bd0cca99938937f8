/*
 * Checks the promo code sheet against the backend AppHarness starts: the unknown code NOPE42 must
 * bring up "Промокод не найден", and WELCOME typed after it must bring up "Промокод активирован!".
 */
package ru.gardador.design.screens.sheets

import com.gardador.full.AppHarness
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PromoCodeTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndARightOneIsActivated() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn("9160000020")
        val main = AppHarness.launch()
        // Each step waits through AppHarness.until for its text among the texts of main before the
        // next click, so a click never races the screen it needs.
        fun shown(text: String) = AppHarness.until { text in AppHarness.texts(main) }

        AppHarness.clickDescribed(main, "menu_drawer")
        shown("Ввести промокод")
        AppHarness.click(main, "Ввести промокод")
        shown("Активировать промокод")
        AppHarness.type(main, "NOPE42")
        AppHarness.click(main, "Активировать промокод")
        shown("Промокод не найден")

        // No reopening from the drawer: the right code goes into the same sheet that just showed
        // the failure.
        AppHarness.type(main, "WELCOME")
        AppHarness.click(main, "Активировать промокод")
        shown("Промокод активирован!")
    }
}
