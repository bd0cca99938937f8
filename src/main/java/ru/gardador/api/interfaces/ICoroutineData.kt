package ru.gardador.api.interfaces

/**
 * Содержит функцию отмены корутины
 * */

interface ICoroutineData {

	/**
	 * Cancels the held coroutine and reports the outcome to the caller.
	 */
	fun cancel(): Boolean
}
