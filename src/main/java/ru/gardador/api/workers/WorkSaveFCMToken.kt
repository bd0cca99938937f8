package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils

/** [android.app.Service]  предназначен для фоновой работы
 * Важная задача, которую будет автоматически выполнена, даже в случае остановки
 * приложения и отсутствия соединения
 */
class WorkSaveFCMToken(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val DATA_TOKEN = "fcm_token"
    }

    override suspend fun doWork(): Result {

        val tempToken = inputData.getString(DATA_TOKEN)

        // Если ничего не пришло - ошибка
        tempToken ?: return Result.failure()

        // This stays success only if no emitted item has isFail and the flow finishes without a
        // caught error.
        var out = Result.success()

        // Инстанс утилиты для комфортной работы
        val apiUtils = ApiUtils(applicationContext)

        // Передаем токен
        apiUtils.saveFcmToken(tempToken)
            .onEach {
                if (it.isFail) {
                    out = Result.failure()
                }
            }
            .handleCatchAndCollect {
                // This runs for an error caught in the flow. out is read only after collection has
                // finished.
                out = Result.failure()
            }

        return out
    }
}
