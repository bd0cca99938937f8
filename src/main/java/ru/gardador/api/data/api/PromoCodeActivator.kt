package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

/**
 * Result of activating a promo code: the text to show the user.
 */
data class PromoCodeActivator(@SerializedName("message") val message: String? = null)
