/*
 * Registers one high-importance notification channel and posts notifications to it. Each
 * notification opens ActivitySplash and passes along the push "url" value. Call
 * createNotificationChannel before notify so that, on systems with channels, the posts have a
 * channel to land in. Both methods check the notification permission and do nothing visible
 * without it.
 */
package ru.gardador.design.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import javax.inject.Inject
import ru.gardador.api.R
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.KeysUtils
import ru.gardador.api.utils.modules.PermissionUtils
import ru.gardador.design.activities.ActivitySplash

class NotificationsUtils @Inject constructor(
    private val context: Context,
) {

    /**
     * The same channel id is used for the channel created here and for every notification built in
     * notify.
     */
    private val defaultChannelId = context.getString(R.string.default_notification_channel_id)

    private val notificationManager by lazy { NotificationManagerCompat.from(context) }
    private val permissionUtils by lazy { PermissionUtils(context) }

    @SuppressLint("MissingPermission")
    fun createNotificationChannel() {
        // Without the notification permission, no channel is created, and a later call is needed
        // to register it.
        if (!permissionUtils.hasNotificationsPermission()) return

        try {
            // Create the channel object
            val channel = NotificationChannelCompat.Builder(
                defaultChannelId,
                NotificationManagerCompat.IMPORTANCE_HIGH
            )
                .setName("Уведомления")
                .setShowBadge(true)
                .setVibrationEnabled(true)
                .setLightsEnabled(true)
                .build()

            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }

    @SuppressLint("MissingPermission")
    fun notify(
        title: String,
        message: String,
        id: Int,
        data: Map<String, String>,
    ) {
        // The small icon comes from KeysUtils, with ApiVariables.DEFAULT_NOTIFICATION_ICON passed
        // as the default.
        val iconSmall = KeysUtils.getAppIcon(context, ApiVariables.DEFAULT_NOTIFICATION_ICON)
        val builder = NotificationCompat
            .Builder(context, defaultChannelId)
            .setContentTitle(title)
            .setSmallIcon(iconSmall)

        builder.setContentText(message)
        // BigTextStyle lets a long message expand past the single collapsed line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))

        // FLAG_IMMUTABLE exists from API 23. The notification's id is the request code, so each
        // notification has its own PendingIntent and keeps its own url extra.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            0 or
                PendingIntent.FLAG_IMMUTABLE or
                PendingIntent.FLAG_UPDATE_CURRENT
        else
            0 or
                PendingIntent.FLAG_UPDATE_CURRENT

        val intent = Intent(context, ActivitySplash::class.java).apply {
            // A push without a "url" entry passes an empty string, so the extra is always present.
            putExtra(ActivitySplash.PUSH_URL_OPEN, data["url"] ?: "")
        }
        builder.setContentIntent(
            PendingIntent.getActivity(context, id, intent, flags)
        )
        // Tapping the notification both opens the splash screen and removes the notification.
        builder.setAutoCancel(true)

        val notification = builder.build()
        // From Android 13 the post is skipped silently when POST_NOTIFICATIONS is not granted.
        // Posting again with the same id replaces the earlier notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                notificationManager.notify(id, notification)
            }
        } else {
            notificationManager.notify(id, notification)
        }
    }
}
