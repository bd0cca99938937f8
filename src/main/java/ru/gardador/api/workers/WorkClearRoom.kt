package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.RoomUtils

/** [android.app.Service]  предназначен для фоновой работы
 * Важная задача, которую будет автоматически выполнена, даже в случае остановки
 * приложения и отсутствия соединения
 *
 * Гарантируем что все данные выйдут из Room
 */
class WorkClearRoom(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * A thrown exception is only printed, and then Result.success() is returned, so WorkManager
     * does not retry this work.
     */
    override suspend fun doWork(): Result {

        try {
            // Инстанс утилиты для комфортной работы
            val apiUtils = RoomUtils.newInstance(applicationContext)

            // Чистим все
            apiUtils.popularAddressesRepo.removeAll()
            apiUtils.ordersRepo.removeAll()

            // Если что то не удалилось
            if (apiUtils.popularAddressesRepo.getAll().isNotEmpty()) {
                return Result.failure()
            }

            // Failure is returned only when rows remain after removeAll(). Orders are checked only
            // once the address table is empty.
            if (apiUtils.ordersRepo.getAll().isNotEmpty()) {
                return Result.failure()
            }

        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }

        // Всё удалилось или ошибка уже выведена
        return Result.success()
    }
}
