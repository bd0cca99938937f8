/*
 * Follows one phone number through the push path. CancelReceiver, called with no screen running,
 * starts ActivitySplash. FcmService hands a new token to the backend, and two data messages become
 * two tray notifications that the server hears were received. The first notification's channel,
 * icon, title and tap are then checked; the tap goes from the splash to ActivityWebView with the
 * message's url.
 */
package ru.gardador.design.services

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import com.gardador.full.AppHarness
import com.gardador.full.R
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.CancelReceiver
import ru.gardador.design.activities.ActivitySplash
import ru.gardador.design.activities.ActivityWebView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushNotificationTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun aPushReachesTheServerTheTrayAndTheApp() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // WorkManagerTestInitHelper installs WorkManager's test instance for this application
        // before the user is logged in or anything is launched.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        AppHarness.logIn("9160000023")
        // With no screen running, CancelReceiver opens the app.
        CancelReceiver().onReceive(app, Intent())
        // nextStartedActivity takes the first intent started on the application that is not yet
        // taken, so this reads the start CancelReceiver made.
        assertEquals(ActivitySplash::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        AppHarness.launch()

        // The service is built and created by Robolectric, and onNewToken and onMessageReceived
        // are then called by hand in place of Firebase.
        val service = Robolectric.buildService(FcmService::class.java).create().get()
        service.onNewToken("fcm-token-23")
        // The test waits through AppHarness.until instead of asserting once, so the token may
        // reach the server after onNewToken has returned.
        AppHarness.until { AppHarness.server.pushToken("9160000023") == "fcm-token-23" }

        // The url points at the harness's own web server, so opening it later stays inside the
        // test backend.
        val url = AppHarness.server.webUrl() + "client-app/subscriptions"
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("message", "Начислено баллов: 50")
            .addData("notification_id", "23").addData("url", url).build())
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Both must hold: a notification in the tray and the server's record of notification_id
        // "23" for this number.
        AppHarness.until { manager.allNotifications.isNotEmpty() && AppHarness.server.notificationsReceived("9160000023") == listOf("23") }
        // The test expects the notification under id 23, the same number as the message's
        // notification_id field.
        val notification = manager.getNotification(23)
        assertEquals(app.getString(ru.gardador.api.R.string.default_notification_channel_id), notification.channelId)
        assertEquals(1, manager.notificationChannels.size)
        assertEquals(R.drawable.ic_stat_name, notification.smallIcon.resId)
        // The title is this fixed text, not the message's "Начислено баллов: 50".
        assertEquals("Спасибо за поездку!", shadowOf(notification).contentTitle)

        // A second message with its own url leaves the first notification's url as it was.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("message", "Промокод")
            .addData("notification_id", "24").addData("url", AppHarness.server.webUrl() + "client-app/referral-cashback").build())
        // Two notifications, not one replaced, show that id 24 got a notification of its own.
        AppHarness.until { manager.allNotifications.size == 2 }

        // The tap: the splash with the url, handed on to the main screen, which opens it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val opened = AppHarness.follow(Robolectric.buildActivity(ActivitySplash::class.java, tap).setup().get())
        assertEquals(ActivityWebView::class.java, opened.javaClass)
        assertEquals(url, opened.intent.getStringExtra("URL_TO_OPEN"))
    }
}
