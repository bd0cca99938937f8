/*
 * Covers the screens the app shows for device problems. Network loss is faked through
 * Robolectric's ConnectivityManager shadow: the active network info is set and each registered
 * network callback is called by hand. The no-connection screen must appear over the main screen
 * and close when the network returns or a retry succeeds. The loading overlay is counted as
 * indeterminate progress nodes, and low storage is faked with ShadowStatFs before the app starts.
 * The backend is started once for the class, and every test closes its activities afterwards.
 */
package ru.gardador.design.screens.deviceerrors

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.gardador.full.AppHarness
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
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityMain
import ru.gardador.design.activities.ActivityNoConnection
import ru.gardador.design.activities.ActivityNoMemory
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.theme.DEFAULT_FONTS

/** The device error screens: no connection, no free memory; the loading screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceErrorsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHarness.startBackend() }
    }

    @After fun close() = AppHarness.closeAll()

    @Test
    fun losesAndRegainsTheNetwork() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch()
        // Confirms that the logged-in launch lands on the main screen, so the error screen below
        // is reached from there.
        assertEquals(ActivityMain::class.java, main.javaClass)

        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // The network object passed to the callbacks only needs to exist;
        // ShadowNetwork.newInstance takes its net id.
        val network = ShadowNetwork.newInstance(1)
        // The active network info is set to disconnected before the callbacks run, so any check of
        // the current state made from onLost also finds no network.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        // The callback list is copied first, since a callback may unregister itself while the loop
        // runs.
        connectivity.networkCallbacks.toList().forEach { it.onLost(network) }
        val noConnection = AppHarness.follow(main)
        assertEquals(ActivityNoConnection::class.java, noConnection.javaClass)
        assertTrue("Проверить соединение" in AppHarness.texts(noConnection))

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(network) }
        // The error screen finishes itself when the network returns, while the main screen stays
        // open underneath.
        AppHarness.until { noConnection.isFinishing }
        assertTrue(!main.isFinishing)
    }

    @Test
    fun retryGoesOnWhenTheServerAnswers() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch()
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // Here the network info is left as it was and only onLost is called, so the retry below
        // finds the server reachable.
        connectivity.networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        val noConnection = AppHarness.follow(main)
        assertEquals(ActivityNoConnection::class.java, noConnection.javaClass)
        AppHarness.click(noConnection, "Проверить соединение")
        AppHarness.until { noConnection.isFinishing }
        assertTrue(!main.isFinishing)
    }

    @Test
    fun theLoadingScreenShowsWhileAsked() {
        ShadowChoreographer.setPaused(true)
        AppHarness.logIn()
        val main = AppHarness.launch()
        // Counts indeterminate progress indicators in the semantics tree rather than looking for
        // one, so spinners already on the map are not mistaken for the overlay.
        fun spinners() = AppHarness.nodes(main).count {
            it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate
        }
        // Taken as a baseline, since the main screen may already show spinners of its own.
        val before = spinners()
        // postValue hands the change to the main thread, so the waits below idle until the overlay
        // appears and then disappears.
        AppVars.instance.SHOW_LOADING_SCREEN.postValue(true)
        AppHarness.until { spinners() == before + 1 }
        AppVars.instance.SHOW_LOADING_SCREEN.postValue(false)
        AppHarness.until { spinners() == before }
    }

    /** The screen shows the resources' values, a string with arguments in the app's font. */
    @Test
    fun tooLittleStorageShowsNoFreeMemory() {
        ShadowChoreographer.setPaused(true)
        // 100 MB free in 4 KB blocks, under the 512 MB the app needs
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 25_600, 25_600)
        val app = RuntimeEnvironment.getApplication()
        val welcome = AppHarness.launch()
        AppHarness.click(welcome, "Пропустить")
        // Skipping the welcome screen is what leads on to the storage check, whose screen is then
        // followed.
        val screen = AppHarness.follow(welcome)
        assertEquals(ActivityNoMemory::class.java, screen.javaClass)

        // The string is built with the arguments the screen is expected to pass, so the checks
        // below match the rendered text exactly.
        val text = app.getString(R.string.device_no_memory, 512, "100 Мб")
        assertTrue(text.startsWith("Для работы приложения нужно не меньше 512 МБ свободной памяти. Сейчас свободно: 100 Мб."))
        assertTrue(AppHarness.texts(screen).containsAll(listOf(app.getString(R.string.warning), text, app.getString(R.string.good))))
        val layout = AppHarness.textLayout(screen, text)
        assertEquals(DEFAULT_FONTS, layout.layoutInput.style.fontFamily)
        // Confirms that the Roboto font resource loads in this environment.
        assertTrue(app.resources.getFont(R.font.roboto_regular) != null)

        AppHarness.click(screen, app.getString(R.string.good))
        // The OK button closes the screen at once, with no wait needed.
        assertTrue(screen.isFinishing)
    }
}
