package com.gardador.full

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.work.testing.WorkManagerTestInitHelper
import com.yandex.mapkit.search.SearchFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.api.LoginResult
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.stubserver.StubServer
import java.time.Duration
import java.util.UUID

/**
 * Runs the app from its start for the tests and the README's start: the backend replacement on this machine with
 * the settings FullApp reads pointed at it, a logged-in user, and the screens followed as the system opens them.
 */
object AppHarness {
    lateinit var server: StubServer

    /** From @BeforeClass, before Robolectric creates FullApp, which reads these settings. */
    fun startBackend(): StubServer {
        // The app signs its requests with the secret the backend checks: one for both, made for this run.
        val secret = System.getProperty("gardador.appSecret") ?: UUID.randomUUID().toString()
        System.setProperty("gardador.appSecret", secret)
        System.setProperty("stubserver.secret", secret)
        // The SDK keys are the caller's; a test run passes keys of its own.
        if (System.getProperty("gardador.mapKey") == null) System.setProperty("gardador.mapKey", "test-run")
        if (System.getProperty("gardador.metricKey") == null) System.setProperty("gardador.metricKey", UUID.randomUUID().toString())
        server = StubServer.start(0)
        // Read once by the server as it starts: a server another test starts keeps its own default.
        System.clearProperty("stubserver.secret")
        System.setProperty("gardador.apiUrl", server.baseUrl())
        System.setProperty("gardador.geocoderUrl", server.geocoderUrl())
        System.setProperty("gardador.termsUrl", server.webUrl() + "client-app/terms")
        SearchFactory.setGeocoderUrl(server.geocoderUrl())
        return server
    }

    /** From @AfterClass: stops the backend and drops its secret, so later servers in this JVM check their default. */
    fun stopBackend() {
        server.stop()
        System.clearProperty("stubserver.secret")
    }

    /** A user logged in as the login screen leaves one: preregister, register with the SMS code, the token kept. */
    fun logIn(phone: String = "9161234567"): LoginResult = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val api = ApiUtils(context)
        check(api.requestConfirmCode(phone).first().isSuccess)
        val login = api.checkConfirmCode(phone, server.lastCode(phone)).first()
        val result = checkNotNull(login.result) { login.getErrorMessage() }
        SettingUtils(context).writeSetting(AppSettings.fromUserData(result, phone))
        result
    }

    /** Launches the launcher activity and follows each screen it opens until one stays. */
    fun launch(): Activity {
        // A start of the app: the screens of an earlier test do not live on (nor send the splash down its fast path).
        closeAll()
        ru.gardador.design.prefs.AppVars.activityIsDestroyed = true
        // WorkManager as the manifest's androidx.startup provider starts it on a device (that provider does not run here).
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        return follow(start(Robolectric.buildActivity(ru.gardador.design.activities.ActivitySplash::class.java)))
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    private fun start(controller: ActivityController<out Activity>): Activity = controller.setup().get().also { started += controller }

    /**
     * Ends every screen launch() and follow() started, newest first, as the end of the app's process does (from @After:
     * their background work would otherwise run on into the next test).
     */
    fun closeAll() {
        started.asReversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        started.clear()
        // What their ending queued runs now: Robolectric drops the main thread's queue between tests, and Compose's
        // dispatcher, shared by every test in this JVM, would wait for a dropped task for ever (no screen recomposes).
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Follows the screens that [activity] opens, one after another, until one stays and settles. */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            val next = settle(current) ?: return current
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            current = start(Robolectric.buildActivity(screen, next))
        }
    }

    /**
     * Runs the main thread (and real time for the app's background work) until the screen opens another, which is
     * returned, or, the splash aside (it always hands over), its text has stayed the same for [quietMs].
     */
    fun settle(activity: Activity, quietMs: Long = 2000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + 60_000
        var shown = texts(activity)
        var shownSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            step()
            app.nextStartedActivity?.let { return it }
            val now = texts(activity)
            if (now != shown || activity.isFinishing) {
                shown = now
                shownSince = System.currentTimeMillis()
            } else if (activity !is ru.gardador.design.activities.ActivitySplash && System.currentTimeMillis() - shownSince >= quietMs) {
                return null
            }
            Thread.sleep(50)
        }
        return null
    }

    /** Runs the main thread until [condition] holds (60 s at most). */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            step()
            Thread.sleep(50)
        }
    }

    /** 100 ms of the main thread, then a frame. */
    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        frame()
    }

    /**
     * What a device's frame does after the main thread's work: Compose lays out what changed (Robolectric draws no
     * frames, and a Compose screen lays out its changes as it draws).
     */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun frame() = (started.map { it.get().window.decorView } + dialogs()).flatMap { roots(it) }.forEach { it.measureAndLayoutForTest() }

    /** The windows of the dialogs on screen (a Compose AlertDialog is one), the top one first. */
    private fun dialogs(): List<View> = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().mapNotNull { it.window?.decorView }

    /** The dialogs over [activity], then its own window. */
    private fun windows(activity: Activity): List<View> = dialogs() + activity.window.decorView

    /** The texts the activity shows, top of the tree first: Compose text inside the dialogs over it and its window, and text views. */
    fun texts(activity: Activity): List<String> = windows(activity).flatMap { texts(it) }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest ->
            texts(view.semanticsOwner.unmergedRootSemanticsNode, Rect(0f, 0f, view.view.width.toFloat(), view.view.height.toFloat()))
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the first Compose node whose text is [text], else the first that contains it (or its nearest clickable ancestor), as a user's tap does. */
    fun click(activity: Activity, text: String, long: Boolean = false) {
        val nodes = nodes(activity)
        val node = checkNotNull(nodes.firstOrNull { textOf(it) == text } ?: nodes.firstOrNull { textOf(it).contains(text) }) { "no \"$text\" on screen" }
        tap(node, if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick, text)
    }

    /** Runs [action] of [node] or of its nearest ancestor that has it. */
    private fun tap(node: SemanticsNode, action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>, what: String) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(action) == null) target = target.parent
        checkNotNull(target?.config?.getOrNull(action)?.action) { "\"$what\" is not clickable" }.invoke()
    }

    /** Types [text] into the editable field on screen at [index] (the first, top of the tree first, unless told). */
    fun type(activity: Activity, text: String, index: Int = 0) {
        val field = nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }

    /** Taps the Compose node described as [description] (an icon) or its nearest clickable ancestor. */
    fun clickDescribed(activity: Activity, description: String) = tap(described(activity, description), SemanticsActions.OnClick, description)

    /** Where the Compose node described as [description] (an icon) stands on screen. */
    fun bounds(activity: Activity, description: String): Rect = described(activity, description).boundsInRoot

    private fun described(activity: Activity, description: String): SemanticsNode =
        nodes(activity).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

    /** How the text [text] on screen is laid out (its style, font included). */
    fun textLayout(activity: Activity, text: String): TextLayoutResult {
        val node = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        val results = mutableListOf<TextLayoutResult>()
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results.first()
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every Compose node of the dialogs on screen and the activity's window, top of each tree first. */
    fun nodes(activity: Activity): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return windows(activity).flatMap { roots(it) }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun textOf(node: SemanticsNode): String = listOfNotNull(
        node.config.getOrNull(SemanticsProperties.EditableText)?.text,
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
    ).joinToString(" ")

    private fun texts(node: SemanticsNode, window: Rect): List<String> {
        val own = listOfNotNull(
            node.config.getOrNull(SemanticsProperties.EditableText)?.text,
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        ).filter { it.isNotBlank() && node.boundsInRoot.overlaps(window) }
        return own + node.children.flatMap { texts(it, window) }
    }
}
