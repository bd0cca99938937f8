/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. Each incoming message is logged and
 * then passed to processNotification. That method waits 3 seconds on a runThread coroutine,
 * confirms receipt through WorkUtils and then shows a local notification through
 * NotificationsUtils. A refreshed token goes to WorkUtils.sendFcmToken only when the saved
 * settings already hold a non-blank token. Errors from these calls go to ExceptionCatcher instead
 * of being thrown.
 */
package ru.gardador.design.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.delay
import ru.gardador.api.runThread
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.api.utils.modules.WorkUtils
import ru.gardador.design.utils.NotificationsUtils

class FcmService : FirebaseMessagingService()
{
    override fun onMessageReceived(message: RemoteMessage)
    {
        super.onMessageReceived(message)

        LogUtils.saveLog(
            "FcmService",
            "${message.data}; to=${message.to}; [${message.notification?.title}]"
        )

        // The title comes from the notification payload, while the text and id come from the data
        // keys "message" and "notification_id".
        processNotification(
            message.notification?.title,
            message.data["message"],
            message.data["notification_id"],
            message.data
        )
    }

    /**
     * Метод обрабатывает уведомление
     */
    private fun processNotification(title: String?, message: String?, notificationId: String?, data: Map<String, String>)
    {
        // A push without a "message" data entry is dropped here, even if it carries a notification
        // title.
        if(message == null)
            return

        runThread {
            delay(3000)
            // A missing or non-numeric id, such as "abc", becomes 0.
            val id: Int = notificationId?.toIntOrNull() ?: 0

            // подтверждаем полученное уведомление
            try {
                // Confirmation uses the raw string, so "abc" is still confirmed even though it is
                // shown under id 0.
                if(notificationId != null)
                    WorkUtils(applicationContext).notificationReceived(notificationId)
            } catch (ex: Exception){ ExceptionCatcher.print(ex) }

            // When there is no title, a text starting with the points-credited phrase gets a
            // thank-you-for-the-ride title; any other text gets an empty title.
            val titleFinish: String = title ?: if(message.startsWith("Начислено баллов")) "Спасибо за поездку!" else ""

            // выводим уведомление
            try {
                // This call has its own try block, so a failed confirmation does not stop the
                // notification from being shown.
                NotificationsUtils(applicationContext).notify(titleFinish, message, id, data)
            } catch (ex: Exception){ ExceptionCatcher.print(ex) }
        }
    }

    override fun onNewToken(token: String)
    {
        super.onNewToken(token)

        try {
            if(SettingUtils(applicationContext).readSetting().token.isNotBlank())
                WorkUtils(applicationContext).sendFcmToken(token)
        } catch (ex: Exception){ ExceptionCatcher.print(ex) }
    }
}
