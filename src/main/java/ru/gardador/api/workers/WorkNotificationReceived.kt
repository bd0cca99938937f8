package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ru.gardador.api.utils.modules.ApiUtils

/** [android.app.Service]  предназначен для фоновой работы
 * Важная задача, которую будет автоматически выполнена, даже в случае остановки
 * приложения и отсутствия соединения
 */
class WorkNotificationReceived(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        /**
         * The caller stores the notification string under this key. If it is missing, the work
         * fails without calling the API.
         */
        const val KEY_NOTIFICATION = "NOTIFICATION"
    }

    override suspend fun doWork(): Result {

        // Пришла нотификация
        val model = inputData.getString(KEY_NOTIFICATION)

        // Если ничего не пришло - ошибка
        model ?: return Result.failure()

        // Инстанс утилиты для комфортной работы
        val apiUtils = ApiUtils(applicationContext)

        // Передаем нотификацию
        val respond = apiUtils.notificationReceived(model)

        // Если удалось передать нотификацию
        return if (respond.isSuccess) {
            // Точно всё отправилось
            Result.success()
        } else {
            // Any response that is not a success ends as failure, not retry, so the work is not
            // run again.
            Result.failure()
        }
    }
}
