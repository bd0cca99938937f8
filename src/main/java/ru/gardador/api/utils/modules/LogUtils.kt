/*
 * Logging only happens when ExceptionCatcher.ENABLE_LOGGING is set and both tag and text are
 * non-blank. The Throwable overload first converts the error with getString. decodeRequestCount
 * sends every assignment to LiveData through postValue, so observers see it on the main thread.
 */
package ru.gardador.api.utils.modules

import android.util.Log
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.JvmStatic
import ru.gardador.api.getString
import ru.gardador.api.utils.ExceptionCatcher

object LogUtils {
    @JvmStatic
    fun saveLog(tag: String, log: Throwable) {
        saveLog(tag, log.getString())
    }

    @JvmStatic
    fun saveLog(tag: String, log: String) {
        if (!ExceptionCatcher.ENABLE_LOGGING) return
        if (log.isNotBlank() && tag.isNotBlank()) Log.i(tag, log)
    }

    @JvmStatic
    val decodeRequestCountState = MutableLiveData<Int>(0)

    @JvmStatic
    var decodeRequestCount = 0
        set(value) {
            field = value
            decodeRequestCountState.postValue(value)
        }
}
