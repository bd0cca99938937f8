package ru.gardador.api.interfaces

/**
 * Интерфейс, чтобы легко объявить класс <i>Toast</i>
 *
 */
interface ToastHost {

	fun show(message: Int)

	/**
	 * The overloads without length leave the display duration to the implementer.
	 */
	fun show(message: Int, length: Int)

	fun show(message: String)

	fun show(message: String, length: Int)

	fun toast(toast: InfoToast) = show(toast.text)
}
