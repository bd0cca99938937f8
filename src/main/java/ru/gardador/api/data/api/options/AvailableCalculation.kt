/*
 * Describes one payment or calculation choice from the server, with its extra input fields, order
 * button text and type string, and null values replaced by empty defaults.
 */
package ru.gardador.api.data.api.options

import com.google.gson.annotations.SerializedName

data class AvailableCalculation(@SerializedName("additional_fields") private val _additionalFields: List<AdditionalField>?,
                                @SerializedName("id") private val _id: String?,
                                @SerializedName("name") private val _name: String?,
                                @SerializedName("order_button_text") private val _orderButtonText: String?,
                                @SerializedName("type") private val _type: String?) {
    val additionalFields: List<AdditionalField>
        get() = _additionalFields ?: emptyList()

    val id: String
        get() = _id ?: ""

    val name: String
        get() = _name ?: ""

    val orderButtonText: String
        get() = _orderButtonText ?: ""

    val type: String
        get() = _type ?: ""

    /**
     * Any type outside the three listed counts as a card, including "" when the type is missing:
     * "visa" gives true, "cash" gives false.
     */
    fun isCard(): Boolean {
        return !(type in listOf("cash", "work", "corp"))
    }
}
