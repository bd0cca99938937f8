/*
 * Holds a rating string read from JSON by Gson, which reads back as an empty string when the field
 * is absent.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

data class Rating(
		@SerializedName("rated") private val _rated: String? = null
) {
	val rated: String
		get() = _rated.orEmpty()
	
	companion object {
		// Both samples are getters, so each access builds a new instance.
		@JvmStatic
		val DEFAULT get() = Rating("")
		@JvmStatic
		val DEBUG get() = Rating("5")
	}
}
