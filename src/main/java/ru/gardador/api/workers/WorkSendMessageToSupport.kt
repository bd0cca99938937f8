/*
 * Sends a support message in the background through ApiUtils.sendMessageToSupport, optionally with
 * an attached file and a problem or order id. The inputs come from the keys in the companion
 * object, and a missing message fails at once. The worker's Result starts as success. It becomes
 * failure if any emitted response reports isFail or if the handler lambda runs.
 */
package ru.gardador.api.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.StorageUtils

/**
 * @see ApiUtils.sendMessageToSupport
 */
class WorkSendMessageToSupport(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without a message there is nothing to send, so the work returns failure, which
        // WorkManager does not retry.
        val message = inputData.getString(DATA_MESSAGE) ?: return Result.failure()

        val utils = StorageUtils(applicationContext)

        // Any exception while locating the file is logged, and the message is then sent without an
        // attachment instead of aborting.
        val supportFile: File? = try {
            utils.supportFile.takeIf { it.exists() }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            null
        }

        // If the flow emits nothing and raises nothing, the work still reports success.
        var result: Result = Result.success()
        // Zero means an absent id: a missing key returns the default 0, which takeIf turns into
        // null.
        ApiUtils(applicationContext).sendMessageToSupport(
            supportFile,
            message,
            inputData.getInt(DATA_PROBLEM_ID, 0).takeIf { it != 0 },
            inputData.getInt(DATA_ORDER_ID, 0).takeIf { it != 0 }
        ).onEach { respond ->
            if (respond.isFail) result = Result.failure()
        }.handleCatchAndCollect { result = Result.failure() }

        // Runs after collection ends, whether the send succeeded or failed.
        utils.deleteSupportFile()

        return result
    }

    companion object {
        const val DATA_MESSAGE = "message"
        const val DATA_PROBLEM_ID = "problem_id"
        const val DATA_ORDER_ID = "order_id"
    }
}
