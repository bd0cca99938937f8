/*
 * Wraps a coroutine Job with a string id so callers can cancel it through ICoroutineData, with a
 * random UUID as the id unless one is given.
 */
package ru.gardador.api.data

import java.util.UUID

import kotlinx.coroutines.Job

import ru.gardador.api.interfaces.ICoroutineData
import ru.gardador.api.utils.ExceptionCatcher

class CoroutineData private constructor(
    private val job: Job,
) : ICoroutineData {

    /**
     * Set only by the factory right after construction.
     */
    private var _id = ""
    val id get() = _id

    companion object {

        @JvmStatic
        fun create(
            job: Job,
        ): CoroutineData {
            val id = UUID.randomUUID().toString()
            return create(job, id)
        }

        @JvmStatic
        fun create(
            job: Job,
            id: String,
        ): CoroutineData {
            return CoroutineData(job).apply {
                this._id = id
            }
        }

    }

    /**
     * Returns true when job.cancel() finishes without throwing; otherwise the exception is printed
     * and false is returned.
     */
    override fun cancel(): Boolean {
        try {
            job.cancel()
            return true
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        return false
    }

}
