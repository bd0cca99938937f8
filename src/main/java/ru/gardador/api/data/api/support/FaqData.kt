/*
 * Maps one FAQ entry from JSON. A missing id reads as 0, and a missing question or answer reads as
 * an empty string.
 */
package ru.gardador.api.data.api.support

import com.google.gson.annotations.SerializedName

data class FaqData(
		@SerializedName("id") private val _id: Int?,
		@SerializedName("question") private val _question: String?,
		@SerializedName("answer") private val _answer: String?
) {
	/**
	 * An id of 0 cannot be told apart from an absent one.
	 */
	val id: Int
		get() = _id ?: 0
	
	val question: String
		get() = _question.orEmpty()
	
	val answer: String
		get() = _answer.orEmpty()
	
}
