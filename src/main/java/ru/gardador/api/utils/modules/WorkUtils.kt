/*
 * Queues background jobs through the platform WorkManager for UI code. Each public method packs
 * its arguments into a Data object under fixed string keys, builds a one-time request for one
 * worker class and enqueues it. Methods that take an owner and onEnd pass the request to
 * bindWorkResult, which reports the outcome on the owner's lifecycle; the other methods only
 * enqueue and report nothing back. sendMessageToSupport is the only method that chains two
 * requests, and it updates the cached user info after success.
 */
package ru.gardador.api.utils.modules

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import dagger.Module
import javax.inject.Inject
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.workers.WorkChangeUserEmail
import ru.gardador.api.workers.WorkChangeUserName
import ru.gardador.api.workers.WorkClearRoom
import ru.gardador.api.workers.WorkNotificationReceived
import ru.gardador.api.workers.WorkSaveFCMToken
import ru.gardador.api.workers.WorkSendAddressFromLocation
import ru.gardador.api.workers.WorkSendMessageToSupport

@Module
class WorkUtils @Inject constructor(context: Context) {

    /**
     * Created on first access, so the WorkManager instance is looked up only when a job is first
     * queued.
     */
    private val workManager by lazy {
        WorkManager.getInstance(context)
    }


    fun sendMessageToSupport(
        message: String,
        newEmail: String,
        owner: LifecycleOwner?,
        problemId: Int? = null,
        orderId: Int? = null,
        onEnd: (success: Boolean) -> Unit
    ) {
        // Optional ids are added only when non-null; with problemId = 3 and orderId = null the
        // input holds just message and problem_id.
        val data = Data.Builder()
            .put("message", message)
            .apply {
                if (problemId != null) put("problem_id", problemId)
                if (orderId != null) put("order_id", orderId)
            }
            .build()

        val work = OneTimeWorkRequestBuilder<WorkSendMessageToSupport>()
            .setInputData(data)
            .build()

        val dataEmail = Data.Builder()
            .put("new_email", newEmail)
            .build()

        val workEmail = OneTimeWorkRequestBuilder<WorkChangeUserEmail>()
            .setInputData(dataEmail)
            .build()

        // The email change runs first only when the address actually differs
        val userInfo = ApiVariables.userInfo
        // Equality is checked against the email held in ApiVariables.userInfo at call time, not
        // against anything on the server.
        if(userInfo.email == newEmail)
            workManager.enqueue(work)
        else
            workManager.beginWith(workEmail)
                .then(work)
                .enqueue()

        // When the requests are chained, a failed email change leaves the message request FAILED
        // too, so onEnd(false) covers that case as well.
        // The cached email is written only once the message request succeeds, which in a chain
        // means the email change succeeded too.
        bindWorkResult(work, owner) { success ->
            if (success) {
                // The object is read, changed and then assigned back to ApiVariables.userInfo
                // rather than only edited in place.
                val currentInfo = ApiVariables.userInfo
                currentInfo.email = newEmail
                ApiVariables.userInfo = currentInfo
            }
            onEnd(success)
        }
    }

    fun sendAddressFromLocation(lon: Float, lat: Float) {
        val data = Data.Builder()
            .put("LON", lon)
            .put("LAT", lat)
            .build()

        val work = OneTimeWorkRequestBuilder<WorkSendAddressFromLocation>()
            .setInputData(data)
            .build()

        workManager.enqueue(work)
    }

    fun changeUserEmail(newEmail: String, owner: LifecycleOwner?, onEnd: (success: Boolean) -> Unit) {
        val data = Data.Builder()
            .put("new_email", newEmail)
            .build()

        val work = OneTimeWorkRequestBuilder<WorkChangeUserEmail>()
            .setInputData(data)
            .build()

        workManager.enqueue(work)
        bindWorkResult(work, owner, onEnd)
    }

    fun clearRoom() {
        val work = OneTimeWorkRequestBuilder<WorkClearRoom>()
            .build()

        workManager.enqueue(work)
    }

    fun sendFcmToken(token: String) {
        // A blank token, such as an empty or whitespace-only string, queues nothing.
        if(token.isBlank()) return

        val data = Data.Builder().put("fcm_token", token).build()

        val work = OneTimeWorkRequestBuilder<WorkSaveFCMToken>()
            .setInputData(data)
            .build()

        workManager.enqueue(work)
    }

    fun changeUserName(newName: String, owner: LifecycleOwner?, onEnd: (success: Boolean) -> Unit) {
        val data = Data.Builder()
            .put("user_name", newName)
            .build()

        val work = OneTimeWorkRequestBuilder<WorkChangeUserName>()
            .setInputData(data)
            .build()

        workManager.enqueue(work)
        bindWorkResult(work, owner, onEnd)
    }

    private fun<W: WorkRequest> bindWorkResult(
        work: W,
        owner: LifecycleOwner?,
        onEnd: (success: Boolean) -> Unit
    ) {
        // Without an owner there is nothing to observe on, so the request still runs but onEnd is
        // never called.
        owner ?: return
        // The observer is tied to the owner's lifecycle, so results that arrive after the owner is
        // destroyed are not delivered.
        workManager.getWorkInfoByIdLiveData(work.id).observe(owner) {
            // Null updates are skipped; only FAILED and SUCCEEDED reach onEnd, so ENQUEUED,
            // RUNNING, BLOCKED and CANCELLED produce no callback.
            it ?: return@observe

            if(it.state == WorkInfo.State.FAILED) onEnd(false)
            if(it.state == WorkInfo.State.SUCCEEDED) onEnd(true)
        }
    }

    fun notificationReceived(notificationId: String) {
        val data = Data.Builder()
            .put("NOTIFICATION", notificationId)
            .build()

        val work = OneTimeWorkRequestBuilder<WorkNotificationReceived>()
            .setInputData(data)
            .build()

        workManager.enqueue(work)
    }

}
