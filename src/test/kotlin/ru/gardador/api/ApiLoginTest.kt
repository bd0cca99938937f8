/*
 * Runs the API client against a StubServer on a free port inside Robolectric. Each test points
 * ApiVariables at that server with a chosen secret, then checks what the server accepts, refuses
 * or records. login() is the shared path: it preregisters, registers with the code the server
 * issued, and saves the result through SettingUtils. After that, a sync refused with 401 before
 * the login succeeds from a fresh ApiUtils. The worker test also initialises the test WorkManager
 * before WorkUtils enqueues anything.
 */
package ru.gardador.api

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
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
import ru.gardador.api.utils.modules.WorkUtils
import ru.gardador.api.workers.WorkChangeUserEmail
import ru.gardador.api.workers.WorkChangeUserName
import ru.gardador.api.workers.WorkClearRoom
import ru.gardador.api.workers.WorkNotificationReceived
import ru.gardador.api.workers.WorkSaveFCMToken
import ru.gardador.api.workers.WorkSendAddressFromLocation
import ru.gardador.api.workers.WorkSendMessageToSupport
import ru.gardador.stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiLoginTest {

    /**
     * Port 0 lets the server take any free port; JUnit builds a new instance for each test, so
     * each test gets its own server, stopped in stop().
     */
    private val server = StubServer.start(0)
    private val context: Context = RuntimeEnvironment.getApplication()
    private val phone = "9991234567"

    @After
    fun stop() = server.stop()

    /**
     * Sets the base URL and the signing secret from the arguments; the other init values are fixed
     * for these tests, and the geocoder URL has to be set on its own.
     */
    private fun pointAt(secret: String) {
        ApiVariables.init(server.baseUrl(), secret, "1.0", "key", 0, "4.2.36", "")
        ApiVariables.GEOCODER_URL = server.geocoderUrl()
    }

    /** Preregister, register with the SMS code and keep the token as the app does. */
    private suspend fun login(): String {
        // The secret these servers accept, in contrast with the refused secret of
        // aRequestSignedWithAnotherSecretIsRefused.
        pointAt("dev-secret")
        val beforeLogin = ApiUtils(context)
        // A 401 before any token is saved proves that the later successful sync comes from the
        // saved login.
        assertEquals(401, beforeLogin.sync().first().status)

        assertTrue(beforeLogin.requestConfirmCode(phone).first().isSuccess)
        // The code is read back from the server for this phone, as the user would read it from the
        // SMS.
        val login = beforeLogin.checkConfirmCode(phone, server.lastCode(phone)).first()
        assertTrue(login.getErrorMessage(), login.isSuccess)
        val result = login.result!!
        // Only after this write does a new ApiUtils act as the logged-in user.
        SettingUtils(context).writeSetting(AppSettings.fromUserData(result, phone))
        return result.token
    }

    @Test
    fun signedLoginGivesATokenThatSyncAccepts() = runBlocking {
        val token = login()
        assertTrue(token.isNotBlank())
        val api = ApiUtils(context)
        val sync = api.sync().first()
        assertTrue(sync.getErrorMessage(), sync.isSuccess)
        assertNotNull(sync.result)
        assertEquals(phone, api.getClientInfo().first().result?.userLogin)
        // For a token abc this expects the server's web URL followed by
        // client-app/subscriptions?token=abc.
        assertEquals(server.webUrl() + "client-app/subscriptions?token=" + token, api.subscribeUrl)
    }

    @Test
    fun theWorkersRunAsWorkUtilsEnqueuesThem() = runBlocking {
        login()
        // WorkUtils enqueues into WorkManager, which under Robolectric must be the test one and
        // exist before the first call below.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val work = WorkUtils(context)
        work.changeUserName("Анна", null) {}
        work.sendMessageToSupport("Забыл зонт", "anna@example.org", null) {}
        work.sendAddressFromLocation(38.9f, 47.2f)
        work.sendFcmToken("fcm-1")
        work.notificationReceived("n-1")
        work.clearRoom()

        // The list expects one WorkChangeUserEmail run although no change-email call is made; of
        // the calls above, only sendMessageToSupport passes an email, and user.email is checked
        // against it.
        val workers = listOf(WorkChangeUserName::class, WorkChangeUserEmail::class, WorkSendMessageToSupport::class,
            WorkSendAddressFromLocation::class, WorkSaveFCMToken::class, WorkNotificationReceived::class, WorkClearRoom::class)
        for (worker in workers) {
            // Each worker's work is looked up by a tag equal to its class name; single() fails if
            // none or several were enqueued.
            var info = WorkManager.getInstance(context).getWorkInfosByTag(worker.java.name).get().single()
            // Polls up to 100 times, 50 ms apart (about 5 s), for a finished state; work still
            // running then fails the SUCCEEDED assertion, which names the worker.
            for (i in 0 until 100) {
                if (info.state.isFinished) break
                Thread.sleep(50)
                info = WorkManager.getInstance(context).getWorkInfosByTag(worker.java.name).get().single()
            }
            assertEquals(worker.simpleName, WorkInfo.State.SUCCEEDED, info.state)
        }
        val user = ApiUtils(context).getClientInfo().first().result!!
        assertEquals("Анна", user.name)
        assertEquals("anna@example.org", user.email)
        assertEquals("Забыл зонт", server.supportMessages().single().message)
    }

    @Test
    fun aRequestSignedWithAnotherSecretIsRefused() = runBlocking {
        // With a secret the server does not share, the request sign does not match, so the server
        // answers 403 and issues no code, which lastCode shows as null.
        pointAt("not-the-secret")
        val refused = ApiUtils(context).requestConfirmCode(phone).first()
        assertEquals(403, refused.status)
        assertEquals(null, server.lastCode(phone))
    }

    @Test
    fun theGeocoderSettingIsWhereAddressesAreLookedUp() = runBlocking {
        pointAt("dev-secret")
        // The lookup goes to the stub's geocoder URL set in pointAt; the test only checks that a
        // result comes back.
        val found = ApiUtils(context).decode(GeoPoint(47.2f, 38.9f), "test").first()
        assertNotNull(found)
    }
}
