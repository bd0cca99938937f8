/*
 * Carries a promo code from the JSON key code; a null code reads as empty.
 */
package ru.gardador.api.data.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PromoCodeData (
    @SerializedName("code")
    private val _promoCode: String?
) {
    val promoCode
        get() = _promoCode ?: ""
}
