package ru.gardador.design.activities

import com.gardador.full.AppHarness
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** The toast check screen: its floating button shows a toast. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToastCheckTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun floatingButtonShowsToast() {
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(ToastTest::class.java).setup().get()
        AppHarness.click(screen, "Показать уведомление")
        AppHarness.until { "Проверка уведомления" in AppHarness.texts(screen) }
    }
}
