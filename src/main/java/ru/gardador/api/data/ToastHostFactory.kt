/*
 * Publishes toast text to a process-wide LiveData rather than showing an Android Toast, leaving
 * display to whoever observes it. Every overload ends in show(String, Int), and the resource-id
 * ones first resolve the string on the main looper. That method posts the text and starts a
 * coroutine that posts an empty string after the toast length plus the enter delay. The LiveData
 * and the pending clear job sit in the companion object, so all instances share them.
 */
package ru.gardador.api.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.gardador.api.interfaces.ToastHost

class ToastHostFactory private constructor(private val context: Context) : ToastHost {

    companion object {

        @JvmStatic private val _TOAST_MESSAGE = MutableLiveData("")
        @JvmStatic val TOAST_MESSAGE: LiveData<String> get() = _TOAST_MESSAGE

        private var toastJob: Job? = null

        const val DEFAULT_TOAST_START_DURATION = 400
        const val DEFAULT_TOAST_EXIT_DURATION = 300

        @JvmStatic fun newInstance(context: Context): ToastHost {
            return ToastHostFactory(context)
        }
    }

    override fun show(@StringRes message: Int) {
        show(message, Toast.LENGTH_SHORT)
    }

    override fun show(@StringRes message: Int, length: Int) {
        Handler(Looper.getMainLooper()).post {
            show(message = context.getString(message), length = length)
        }
    }

    override fun show(message: String) {
        show(message, Toast.LENGTH_SHORT)
    }

    override fun show(message: String, length: Int) {
        // A later call cancels this timer, so only the newest message's clear runs.
        toastJob?.cancel()
        toastJob = CoroutineScope(Dispatchers.IO).launch {
            _TOAST_MESSAGE.postValue(message)
            // keep the message visible for the toast duration plus its enter animation
            val durationMillis = getDuration(length) + DEFAULT_TOAST_START_DURATION
            delay(durationMillis)
            _TOAST_MESSAGE.postValue("")
        }
        Handler(Looper.getMainLooper()).post {
            _TOAST_MESSAGE.postValue(message)
        }
    }

    /**
     * LENGTH_LONG maps to 3500 ms and any other value to 2000 ms, so a short toast clears after
     * 2000 + 400 = 2400 ms.
     */
    private fun getDuration(length: Int): Long {
        return if (length == Toast.LENGTH_LONG) {
            3500
        } else {
            2000
        }
    }
}
