package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import ru.gardador.api.utils.modules.ApiUtils

/** [android.app.Service]  предназначен для фоновой работы
 * Важная задача, которую будет автоматически выполнена, даже в случае остановки
 * приложения и отсутствия соединения
 */
class WorkSendAddressFromLocation(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        const val KEY_LAT = "LAT"
        const val KEY_LON = "LON"
    }

    override suspend fun doWork(): Result {

        // Тянем широту долготу
        val lat = inputData.getFloat(KEY_LAT, Float.MIN_VALUE)
        // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, and marks a missing key.
        // A real 0.0 coordinate still passes.
        val lon = inputData.getFloat(KEY_LON, Float.MIN_VALUE)

        // Без координат отправлять нечего
        if (lon == Float.MIN_VALUE || lat == Float.MIN_VALUE) {
            return Result.failure()
        }

        // If the flow emits nothing, this stays success. Otherwise each item overwrites it, so the
        // last item decides.
        var result = Result.success()

        // Ожидаем пока зальется на бекенд
        runBlocking {
            // Инстанс утилиты для комфортной работы
            val apiUtils = ApiUtils(applicationContext)

            // Передаем локацию <3
            apiUtils.sendUserAddressFromGeoPoint(lat, lon).collect {
                // not need temp data to use
                result = if (it.isSuccess) {
                    Result.success()
                } else {
                    Result.failure()
                }
            }
        }

        // runBlocking held this thread until collect finished, so result is final here.
        return result
    }
}
