/*
 * Holds an invite message read from JSON, which is empty when the field is absent.
 */
package ru.gardador.api.data.api.promo

import com.google.gson.annotations.SerializedName

data class Invite(@SerializedName("message") private val _message: String? = null) {
	val message: String
		get() = _message.orEmpty()
}
