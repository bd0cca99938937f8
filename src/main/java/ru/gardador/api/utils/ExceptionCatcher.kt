/*
 * Gates stack-trace printing behind a flag that starts false, so print stays silent until it is
 * set.
 */
package ru.gardador.api.utils

object ExceptionCatcher {

    var ENABLE_LOGGING = false

    val IS_DEBUG_FLAVOR: Boolean
        get() = false

    @JvmStatic
    fun print(t: Throwable) {
        if (!ENABLE_LOGGING) return
        t.printStackTrace()
    }
}
