/*
 * Holds the support phone number read from JSON, which is empty when the field is absent.
 */
package ru.gardador.api.data.api.support

import com.google.gson.annotations.SerializedName

data class SupportPhone(@SerializedName("phone") private val _phone: String?) {
	val phone get() = _phone.orEmpty()
}
