package ru.gardador.api.interfaces

/**
 * Интерфейс для быстрой отчистки
 * */

interface Disposable {

	/**
	 * Releases whatever the implementer holds, unlike ICleanable, which only clears data.
	 */
	fun dispose()
}
