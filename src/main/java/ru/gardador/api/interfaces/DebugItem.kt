package ru.gardador.api.interfaces

import ru.gardador.api.utils.modules.LogUtils

/**
 * Интерфейс логирования, позволяет добавить лог действия по ключу
 */

interface DebugItem {

	/**
	 * Anonymous classes have no simple name, so their tag is empty.
	 */
	val TAG: String
		get() = this::class.simpleName ?: ""

	fun log(message: String) {
		log(TAG, message)
	}

	fun log(tag: String, message: String) {
		LogUtils.saveLog(tag, message)
	}
}
