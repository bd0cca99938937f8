package com.gardador.full

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/**
 * The README's start: the app under Robolectric as its host. The backend replacement runs on this machine, the
 * Application is created, ActivitySplash is launched and every screen it opens is followed, as the system would;
 * once the screen stays and settles, its text is printed and target/start/screen.png is written.
 * Not one of the tests (its name does not match theirs): run it with -Dtest=StartApp and the SDK keys (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            AppHarness.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            AppHarness.server.stop()
        }
    }

    @Test
    fun start() {
        // Frames come as the clock is moved on, so a running animation does not hold the main thread.
        ShadowChoreographer.setPaused(true)
        val activity = AppHarness.launch()
        println("[start] screen ${activity.javaClass.simpleName}")
        AppHarness.texts(activity).forEach { println("[start] $it") }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start/screen.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture $png")
    }
}
