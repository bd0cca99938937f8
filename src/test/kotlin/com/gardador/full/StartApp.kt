package com.gardador.full

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.yandex.mapkit.search.SearchFactory
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.activities.ActivitySplash
import ru.gardador.stubserver.StubServer
import java.io.File
import java.time.Duration
import java.util.UUID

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
        private var server: StubServer? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The app signs its requests with the secret the backend checks: one for both, made for this run.
            val secret = System.getProperty("gardador.appSecret") ?: UUID.randomUUID().toString()
            System.setProperty("gardador.appSecret", secret)
            System.setProperty("stubserver.secret", secret)
            val backend = StubServer.start(0)
            server = backend
            // Read by FullApp when Robolectric creates it, after this.
            System.setProperty("gardador.apiUrl", backend.baseUrl())
            System.setProperty("gardador.geocoderUrl", backend.geocoderUrl())
            SearchFactory.setGeocoderUrl(backend.geocoderUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            server?.stop()
        }
    }

    @Test
    fun start() {
        // Frames come as the clock is moved on, so a running animation does not hold the main thread.
        ShadowChoreographer.setPaused(true)
        var activity: Activity = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        println("[start] screen ${activity.javaClass.simpleName}")
        // A screen that opens another hands over to it.
        while (true) {
            val next = settle(activity) ?: break
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
            println("[start] screen ${activity.javaClass.simpleName}")
        }
        texts(activity.window.decorView).forEach { println("[start] $it") }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start/screen.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture $png")
    }

    /**
     * Runs the main thread (and real time for the app's background work) until the screen opens another, which is
     * returned, or, the splash aside (it always hands over), its text has stayed the same for two seconds.
     */
    private fun settle(activity: Activity): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 60_000
        var shown = texts(activity.window.decorView)
        var shownSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(100))
            app.nextStartedActivity?.let { return it }
            val now = texts(activity.window.decorView)
            if (now != shown || activity.isFinishing) {
                shown = now
                shownSince = System.currentTimeMillis()
            } else if (activity !is ActivitySplash && System.currentTimeMillis() - shownSince >= 2000) {
                return null
            }
            Thread.sleep(50)
        }
        return null
    }

    /** The texts shown, top of the tree first: Compose text inside the window (a closed drawer is not) and text views. */
    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest ->
            texts(view.semanticsOwner.unmergedRootSemanticsNode, Rect(0f, 0f, view.view.width.toFloat(), view.view.height.toFloat()))
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode, window: Rect): List<String> {
        val own = listOfNotNull(
            node.config.getOrNull(SemanticsProperties.EditableText)?.text,
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        ).filter { it.isNotBlank() && node.boundsInRoot.overlaps(window) }
        return own + node.children.flatMap { texts(it, window) }
    }
}
