package ru.gardador.api.interfaces

/**
 * Позволяет обновлять данные внутри класса новыми или с другого
 * аналогичного класа
 * */

interface IPopulable<in T> {

	/**
	 * T is declared in, so a populable of a supertype also accepts subtype data.
	 */
	fun populate(anotherData: T)
}
