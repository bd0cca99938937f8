/*
 * Holds the partner offers and discount note of one response; the getters return an empty list or
 * string where Gson left null.
 */
package ru.gardador.api.data.api.aggregator

import com.google.gson.annotations.SerializedName

data class AggregatorResultData(

    /** Список предложений */
    @SerializedName("partners")
    private val _partners: List<AggregatorData>?,

    /** Текст о скидке */
    @SerializedName("discount_message")
    private val _discountMessage: String?,

    ) {
    val partners: List<AggregatorData> get() = _partners.orEmpty()

    val discountMessage: String get() = _discountMessage.orEmpty()

    companion object {
        // Built anew on every access: six copies of the sample offer that differ only in partner
        // id, "1" to "6", with no discount text, so discountMessage reads as empty.
        @JvmStatic
        val DEBUG: AggregatorResultData
            get() = AggregatorResultData(
                _partners = listOf(
                    AggregatorData.DEBUG.copy(_partnerId = "1"),
                    AggregatorData.DEBUG.copy(_partnerId = "2"),
                    AggregatorData.DEBUG.copy(_partnerId = "3"),
                    AggregatorData.DEBUG.copy(_partnerId = "4"),
                    AggregatorData.DEBUG.copy(_partnerId = "5"),
                    AggregatorData.DEBUG.copy(_partnerId = "6"),
                ),
                _discountMessage = null
            )
    }
}
