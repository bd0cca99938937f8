package ru.gardador.design.activities

import android.content.Context
import com.gardador.full.AppHarness
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.utils.modules.SettingUtils

/** The first run: the splash with a saved login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirstRunTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppHarness.startBackend() }
    }

    @After fun close() = AppHarness.closeAll()

    @Test
    fun oldVersionLoginCarriesOver() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        val token = AppHarness.logIn().token
        SettingUtils(app).clearUserData()
        // The older version's store: one row whose authReducer holds the user as JSON text
        val user = JSONObject(mapOf("login" to "9161234567", "email" to "", "name" to "Иван", "token" to token, "promo_code" to ""))
        val value = JSONObject(mapOf("authReducer" to JSONObject(mapOf("userData" to user)).toString())).toString()
        app.openOrCreateDatabase("RKStorage", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
            it.execSQL("INSERT INTO catalystLocalStorage (key, value) VALUES (?, ?)", arrayOf("persist:root", value))
        }
        assertEquals(ActivityMain::class.java, AppHarness.launch().javaClass)
        assertEquals(token, SettingUtils(app).readSetting().token)
    }

    @Test
    fun rejectedTokenGoesBackToLogin() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        AppHarness.logIn()
        SettingUtils(app).applySettings { token = "no-longer-valid" }
        assertEquals(ActivityLogin::class.java, AppHarness.launch().javaClass)
        assertEquals("", SettingUtils(app).readSetting().token)
    }
}
