/*
 * Holds one extra input field of a calculation option as parsed by Gson, keeping every raw JSON
 * value nullable and exposing it through getters that return "" or an empty list instead of null.
 * Length limits and the obligatory flag stay strings, so any numeric parsing is up to callers.
 * DEFAULT and DEBUG are getters, so each read builds a new instance.
 */
package ru.gardador.api.data.api.options

import com.google.gson.annotations.SerializedName

data class AdditionalField(@SerializedName("field_name") private val _fieldName: String?,
                           @SerializedName("field_select_values") private val _fieldSelectValues: List<String>?,
                           @SerializedName("id") private val _id: String?,
                           @SerializedName("is_obligatory") private val _isObligatory: String?,
                           @SerializedName("max_length") private val _maxLength: String?,
                           @SerializedName("min_length") private val _minLength: String?,
                           @SerializedName("regex_name") private val _regexName: String?,
                           @SerializedName("regex_validator") private val _regexValidator: String?) {
    /**
     * Each getter re-reads its backing value, so a key that is missing or null in the JSON shows
     * up here as "".
     */
    val fieldName: String
        get() = _fieldName ?: ""

    val fieldSelectValues: List<String>
        get() = _fieldSelectValues ?: emptyList()

    val id: String
        get() = _id ?: ""

    val isObligatory: String
        get() = _isObligatory ?: ""

    val maxLength: String
        get() = _maxLength ?: ""

    val minLength: String
        get() = _minLength ?: ""

    val regexName: String
        get() = _regexName ?: ""

    val regexValidator: String
        get() = _regexValidator ?: ""

    companion object {
        /**
         * Differs from a fully empty parse only in isObligatory, which is "0" instead of "".
         */
        @JvmStatic
        val DEFAULT: AdditionalField
            get() = AdditionalField("",
                emptyList(),
                "", "0",
                "",
                "",
                "",
                "")

        /**
         * Sample field with a display name, a regex name and a validator pattern, not marked
         * obligatory.
         */
        @JvmStatic
        val DEBUG:
                AdditionalField
            get() = AdditionalField("тест", emptyList(), "21", "0", "", "", "Буквы и цифры", "^[A-zА-я\\s\\d\\/\\-]+\$")
    }
}
