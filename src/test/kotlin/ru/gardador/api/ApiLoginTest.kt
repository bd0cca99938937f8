package ru.gardador.api

import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.gardador.api.data.AppSettings
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiLoginTest {

    private val server = StubServer.start(0)
    private val context: Context = RuntimeEnvironment.getApplication()
    private val phone = "9991234567"

    @After
    fun stop() = server.stop()

    private fun pointAt(secret: String) {
        ApiVariables.init(server.baseUrl(), secret, "1.0", "key", 0, "4.2.36", "")
        ApiVariables.GEOCODER_URL = server.geocoderUrl()
    }

    @Test
    fun signedLoginGivesATokenThatSyncAccepts() = runBlocking {
        pointAt("dev-secret")
        val beforeLogin = ApiUtils(context)
        assertEquals(401, beforeLogin.sync().first().status)

        assertTrue(beforeLogin.requestConfirmCode(phone).first().isSuccess)
        val login = beforeLogin.checkConfirmCode(phone, server.lastCode(phone)).first()
        assertTrue(login.getErrorMessage(), login.isSuccess)
        val result = login.result!!
        assertTrue(result.token.isNotBlank())
        SettingUtils(context).writeSetting(AppSettings.fromUserData(result, phone))

        val api = ApiUtils(context)
        val sync = api.sync().first()
        assertTrue(sync.getErrorMessage(), sync.isSuccess)
        assertNotNull(sync.result)
        assertEquals("+7$phone", api.getClientInfo().first().result?.userLogin)
        assertEquals(server.webUrl() + "client-app/subscriptions?token=" + result.token, api.subscribeUrl)
    }

    @Test
    fun aRequestSignedWithAnotherSecretIsRefused() = runBlocking {
        pointAt("not-the-secret")
        val refused = ApiUtils(context).requestConfirmCode(phone).first()
        assertEquals(403, refused.status)
        assertEquals(null, server.lastCode(phone))
    }

    @Test
    fun theGeocoderSettingIsWhereAddressesAreLookedUp() = runBlocking {
        pointAt("dev-secret")
        val found = ApiUtils(context).decode(GeoPoint(47.2f, 38.9f), "test").first()
        assertNotNull(found)
    }
}
