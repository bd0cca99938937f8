/*
 * Background worker that sends the string stored under DATA_NAME to ApiUtils.changeUserName. Its
 * result starts as success and becomes failure if any emission reports isFail or the
 * handleCatchAndCollect lambda runs.
 */
package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils

class WorkChangeUserName(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    companion object {
        const val DATA_NAME = "user_name"
    }

    override suspend fun doWork(): Result {
        // Without a name the work fails immediately, with no ApiUtils call.
        val name = inputData.getString(DATA_NAME) ?: return Result.failure()
        var result = Result.success()

        ApiUtils(applicationContext).changeUserName(name).onEach {
            if (it.isFail()) result = Result.failure()
        }.handleCatchAndCollect {
            result = Result.failure()
        }

        return result
    }

}
