/*
 * Top-level client options parsed by Gson: the calculation choices, the tariffs and the id of the
 * last calculation used. Card lookups go through toCardDataList, which turns each calculation into
 * CardData, and button text is looked up by calculation id with a fallback when it is blank.
 */
package ru.gardador.api.data.api.options

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.api.CardData

data class ClientOptions(
        @SerializedName("available_calculation") private val _availableCalculation: List<AvailableCalculation>?,
        @SerializedName("available_tariffs") private val _availableTariffs: List<AvailableTariff>?,
        @SerializedName("last_calculation") private val _lastCalculation: String?) {

    val availableCalculation: List<AvailableCalculation>
        get() = _availableCalculation ?: emptyList()

    val availableTariffs: List<AvailableTariff>
        get() = _availableTariffs ?: emptyList()

    val lastCalculation: String
        get() = _lastCalculation ?: ""

    /**
     * Builds a new list on each call and scans it, so duplicate ids resolve to the first one, and
     * an unknown id gives null.
     */
    fun getCardByCalculation(calculation: String): CardData? {
        return toCardDataList().find { it.id == calculation }
    }

    fun getCardByCalculation(calculation: String, defaultValue: CardData): CardData {
        return getCardByCalculation(calculation) ?: defaultValue
    }

    fun getButtonText(selectedPaymentMethod: String, defaultValue: String): String {
        // An unknown id and a blank orderButtonText both fall through to defaultValue, and so does
        // text of only spaces.
        val buttonText = availableCalculation.find { it.id == selectedPaymentMethod }?.orderButtonText ?: ""
        return if (buttonText.isNotBlank()) buttonText else defaultValue
    }

    fun getButtonText(selectedPaymentMethod: String): String {
        return getButtonText(selectedPaymentMethod, "Заказать такси")
    }

    fun toCardDataList(): List<CardData> {
        val result = arrayListOf<CardData>()
        for (value in availableCalculation) {
            // The third constructor argument is always passed as "", since calculations carry no
            // value for it.
            result.add(CardData(value.id, value.name, "", value.type))
        }
        return result
    }

    companion object {
        /**
         * Every list is empty and lastCalculation is "", so lookups find nothing and button text
         * uses its default.
         */
        @JvmStatic
        val DEFAULT: ClientOptions
            get() = ClientOptions(emptyList(), emptyList(), "")
    }
}
