/*
 * Tracks a short double-tap window. Setting isFirstTap to true starts a 300 ms timer that resets
 * it to false, and each new true cancels the pending timer and starts the window over.
 */
package ru.gardador.design.prefs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DoubleTapHandler {
    @Volatile
    var isFirstTap = false
        set(value) {
            field = value
            if (value) {
                runCheckTap()
            }
        }
    var WINDOW_NO_MEMORY_IS_SHOWED = false

    private var checkJob: Job? = null

    private fun runCheckTap() {
        checkJob?.cancel()
        // Writing false from inside the coroutine does not start another job, because the setter
        // only schedules one when the value is true.
        checkJob = CoroutineScope(Dispatchers.IO).launch {
            delay(300)
            isFirstTap = false
        }
    }
}
