/*
 * Kotlin extension helpers for Russian phone numbers, preference reads, IO-dispatched coroutines
 * and flows, truncating decimals and rendering stack traces as text. The phone helpers strip a +7
 * or leading 8 prefix and separator characters, then expect exactly ten digits. The flow helpers
 * send failures to ExceptionCatcher before an optional callback.
 */
package ru.gardador.api

import android.content.SharedPreferences
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import ru.gardador.api.utils.ExceptionCatcher

fun File.deleteIfExists(): Boolean = if (exists()) delete() else true

/**
 * Example: "+7 (999) 123-45-67" strips to "9991234567", which is ten digits, so the result is
 * true.
 */
fun CharSequence?.isPhone(): Boolean {
    if (this==null) return false
    return this
        .toString()
        .replace("(\\+7|^8|\\s|-|_|\\(|\\)|\\*|#)".toRegex(),"") // parse
        .matches("^\\d{10}$".toRegex())
}

fun String.unparsePhone(): String {
    return this.replace("(\\+7|^8|\\s|-|_|\\(|\\)|\\*|#)".toRegex(),"")
}

/**
 * Removes separators only, so the +7 or 8 prefix stays.
 */
fun String.unparsePhoneInvariant(): String {
    return this.replace("(\\s|-|_|\\(|\\)|\\*|#)".toRegex(),"")
}

@JvmOverloads
fun CharSequence?.parsePhone(startNumberWith: String = "+7"): CharSequence {
    if (this==null) return ""
    // +7 (999) 123 45 67
    // 89991234567
    // 9991234567

    val text = if (this.length >10) {
        // A leading 8 is dropped only for input longer than ten characters, so a bare ten-digit
        // number starting with 8 keeps it.
        this.replace("(\\s|\\(|-|\\)|\\+7|\\+|^8)".toRegex(), "")
    } else {
        this.replace("(\\s|\\(|-|\\)|\\+7|\\+)".toRegex(), "")
    }
    // Example: "89991234567" becomes "9991234567" and is returned as "+7 (999) 123 45 67".
    if (text.length !=10) return ""
    var part1 = ""
    var part2 = ""
    var part3 = ""
    var part4 = ""
    try {part1 = text.slice(0..2)} catch (e: Exception){e.printStackTrace()}
    try {part2 = text.slice(3..5)} catch (e: Exception){e.printStackTrace()}
    try {part3 = text.slice(6..7)} catch (e: Exception){e.printStackTrace()}
    try {part4 = text.slice(8..9)} catch (e: Exception){e.printStackTrace()}
    var result = text
    if (part1.isNotBlank()) result = "$startNumberWith ($part1) "
    if (part2.isNotBlank()) result += "$part2 "
    if (part3.isNotBlank()) result += "$part3 "
    if (part4.isNotBlank()) result += part4
    return result
}

/**
 * Falls back to defaultValue when the stored value is null or when getString throws, for example
 * because the key holds another type.
 */
@JvmOverloads
fun SharedPreferences.getStr(key: String, defaultValue: String = "") =
    try {
        this.getString(key, defaultValue) ?: defaultValue
    } catch (e: Exception){
        ExceptionCatcher.print(e)
        defaultValue
    }



/**
 * Each call makes a new scope on the IO dispatcher, so the returned Job is the only handle for
 * cancelling it.
 */
fun runThread(block: suspend () -> Unit): Job =
    CoroutineScope(Dispatchers.IO).launch {
        block.invoke()
    }

/**
 * Cuts the fraction to maxPoints characters without rounding or padding: "3.14159" with 2 gives
 * "3.14", and "3.1" with 3 stays "3.1".
 */
fun String.formatDots(maxPoints: Int): String {
    if (!this.contains(".")) return this
    val list = this.split(".")
    val numbers = list.getOrNull(1) ?: ""
    var numerator = ""
    for (i in 0..<maxPoints){
        numerator += "${numbers.getOrNull(i)?: ""}"
    }
    return "${list.firstOrNull() ?: ""}.${numerator}"
}

inline fun Float.formatDots(maxPoints: Int): String {
    return this.toString().formatDots(maxPoints)
}

inline fun Double.formatDots(maxPoints: Int): String {
    return this.toString().formatDots(maxPoints)
}

/** The same as [Throwable.getString], for callers that pass the throwable in. */
internal fun getString(throwable: Throwable?): String = throwable.getString()

/**
 * A null throwable returns defaultValue.
 */
fun Throwable?.getString(defaultValue: String = ""): String {
    if (this==null) return defaultValue
    val sw = StringWriter()
    this.printStackTrace(PrintWriter(sw))
    return sw.toString()
}

fun <T> defaultFlow(block: suspend FlowCollector<T>.() -> Unit): Flow<T> =
    flow(block = block)
        .flowOn(Dispatchers.IO)

/**
 * After logging and calling block, the flow completes without emitting anything more.
 */
fun <T> Flow<T>.handleCatch(block: (Throwable) -> Unit = {}): Flow<T> =
    this.catch {
        ExceptionCatcher.print(it)
        block.invoke(it)
    }

/**
 * Emitted values are discarded, and the call suspends until the flow ends.
 */
suspend fun <T> Flow<T>.handleCatchAndCollect(block: (Throwable) -> Unit = {}) {
    this.handleCatch(block).collect()
}
