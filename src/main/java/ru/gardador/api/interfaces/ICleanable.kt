package ru.gardador.api.interfaces

/**
 * Аналог <i>Disposable</i> если нужно только отчиска данных
 * */

interface ICleanable {

	/**
	 * Clears data only, without the wider release that Disposable implies.
	 */
	fun clear()
}
