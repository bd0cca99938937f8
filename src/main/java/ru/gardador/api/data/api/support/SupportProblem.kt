/*
 * Maps one support problem from JSON. A missing id becomes 0, and a missing subject or text
 * becomes an empty string.
 */
package ru.gardador.api.data.api.support

import com.google.gson.annotations.SerializedName

data class SupportProblem(
		@SerializedName("id") private val _id: Int?,
		@SerializedName("subject") private val _subject: String?,
		@SerializedName("text") private val _text: String?
) {
	val id: Int
		get() = _id ?: 0
	
	val subject: String
		get() = _subject.orEmpty()
	
	val text get() = _text.orEmpty()
}
