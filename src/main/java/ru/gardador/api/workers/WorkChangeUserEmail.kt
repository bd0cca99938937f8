/*
 * Background worker that sends a new email through ApiUtils.changeUserEmail and then, only if that
 * step did not fail, calls sendActivityEmail. A shared result starts as success and turns to
 * failure on any emission reporting isFail or whenever a handleCatchAndCollect lambda runs.
 */
package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils

class WorkChangeUserEmail(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    companion object {
        const val DATA_EMAIL = "new_email"
    }

    override suspend fun doWork(): Result {
        // A missing email string fails the work before any ApiUtils call.
        val email = inputData.getString(DATA_EMAIL) ?: return Result.failure()
        var result = Result.success()

        ApiUtils(applicationContext).changeUserEmail(email).onEach {
            if (it.isFail()) result = Result.failure()
        }.handleCatchAndCollect {
            result = Result.failure()
        }

        // Result.success() compares by value, so this holds only while nothing has set failure.
        if (result == Result.success()) {
            ApiUtils(applicationContext).sendActivityEmail().onEach {
                if (it.isFail()) result = Result.failure()
            }.handleCatchAndCollect {
                result = Result.failure()
            }
        }

        return result
    }

}
