/*
 * Queues a block on the main looper to run later.
 */
package ru.gardador.design.components

import android.os.Handler
import android.os.Looper

fun runOnUiThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
