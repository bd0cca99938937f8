/*
 * Fetches and deletes the Firebase Cloud Messaging registration token. It turns the callback-based
 * token task into a suspend call and sends errors to ExceptionCatcher instead of throwing.
 */
package ru.gardador.design.utils

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.gardador.api.utils.ExceptionCatcher
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object FirebaseUtils {
    /**
     * Holds an IO thread on the latch rather than suspending. On failure, exception or timeout the
     * result keeps token's initial value, so callers cannot tell these cases apart.
     */
    suspend fun getToken() = withContext(Dispatchers.IO) {
        var token = ""
        val latch = CountDownLatch(1)
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    token = task.result ?: ""
                }
                latch.countDown()
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            // Releases the latch so that a failed start does not wait out the full minute.
            latch.countDown()
        }
        // Blocks until the token task completes, giving up after one minute
        latch.await(1, TimeUnit.MINUTES)
        token
    }

    /**
     * Returns before the deletion finishes, and the outcome is only logged.
     */
    fun removeToken() {
        try {
            FirebaseMessaging.getInstance().deleteToken()
                .addOnSuccessListener {
                    Log.d("FIREBASE_UTILS", "token removed")
                }
                .addOnFailureListener { ex ->
                    ExceptionCatcher.print(ex)
                }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
    }
}
