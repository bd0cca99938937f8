/*
 * Launches coroutines on Dispatchers.IO, wraps each Job in a CoroutineData and keeps them in a
 * list so that dispose() can cancel them all at once.
 */
package ru.gardador.api.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.utils.ExceptionCatcher

class CoroutineHost private constructor() : Disposable {

    private var coroutines = mutableListOf<CoroutineData>()

    companion object {

        @JvmStatic
        fun newInstance(): CoroutineHost {
            return CoroutineHost()
        }

    }

    fun launch(block: suspend CoroutineScope.() -> Unit): CoroutineData {
        // Each call builds a new scope, so the jobs share no parent and only this list ties them
        // together.
        val job = CoroutineScope(Dispatchers.IO).launch(block = block)

        val data = CoroutineData.create(job)

        coroutines.add(data)

        return data
    }

    override fun dispose() {
        try {
            // CoroutineData.cancel already catches its own exceptions.
            coroutines.forEach {
                it.cancel()
            }
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }

        // Clearing after cancelling empties the host, and later launch calls are tracked anew.
        coroutines.clear()
    }

}
