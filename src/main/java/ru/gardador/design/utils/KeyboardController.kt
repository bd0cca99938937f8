/*
 * Hides the soft keyboard for the window of the activity that the given context leads to, using
 * the input method service. Each failure path returns false instead of throwing.
 */
package ru.gardador.design.utils

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.extensions.findActivity

class KeyboardController(context: Context) {
	private val manager = ContextCompat.getSystemService(context, InputMethodManager::class.java)
	/**
	 * Resolved only on first access and kept afterwards. It stays null when the activity lookup
	 * throws or when the content view is missing.
	 */
	private val token: IBinder? by lazy {
		try {
			context.findActivity().findViewById<View>(android.R.id.content)?.windowToken
		} catch (e: Exception) {
			ExceptionCatcher.print(e)
			null
		}
	}

	fun hide(): Boolean {
		if (manager == null) return false
		if (token == null) return false
		return try {
			manager.hideSoftInputFromWindow(token, 0)
		} catch (e: Exception) {
			ExceptionCatcher.print(e)
			false
		}
	}
}
