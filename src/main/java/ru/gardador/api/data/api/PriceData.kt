/*
 * Holds one price entry that Gson reads from JSON keys such as price and class_auto. Each field is
 * stored as nullable, and its public getter returns 0 or an empty string when the key is absent.
 */
package ru.gardador.api.data.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PriceData @JvmOverloads constructor(
    @SerializedName("class_auto")
    private val _classAuto: Int? = null,
    @SerializedName("price")
    private val _price: String? = null,
    @SerializedName("price_text")
    private val _priceText: String? = null,
    @SerializedName("old_price")
    private val _oldPrice: String? = null,
    @SerializedName("arrival_time")
    private val _arrivalTime: Int? = null,
    @SerializedName("discount_percent")
    private val _discountPercent: Int? = null,
    @SerializedName("price_bonus")
    private val _priceBonus: String? = null,
    @SerializedName("cashback")
    private val _cashback: String? = null,
    @SerializedName("cashback_text")
    private val _cashbackText: String? = null,
){
    val classAuto
        get() = _classAuto ?: 0
    val price
        get() = _price ?: ""
    val priceText
        get() = _priceText ?: ""
    val oldPrice
        get() = _oldPrice ?: ""
    val arrivalTime
        get() = _arrivalTime ?: 0
    val discountPercent
        get() = _discountPercent ?: 0
    /**
     * The bonus arrives as a string but is read as an Int: "150" gives 150, while null or "12.5"
     * give 0.
     */
    val priceBonus
        get() = _priceBonus?.toIntOrNull() ?: 0
    /**
     * Cashback is parsed the same way, so any text that is not a whole number reads as 0.
     */
    val cashback
        get() = _cashback?.toIntOrNull() ?: 0
    val cashbackText
        get() = _cashbackText ?: ""
}
