/*
 * Holds card, subscription-banner and cashback flags from a Gson-parsed response, with the banner
 * button text defaulting to an empty string when absent.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class CallResult(
    @SerializedName("has_card") val hasCard: Boolean,
    @SerializedName("show_subscription_banner") val showSubscriptionBanner: Boolean,
    @SerializedName("subscription_button_text") private val _subscriptionButtonText: String?,
    @SerializedName("can_show_cashback") val canShowCashback: Boolean
) {
    val subscriptionButtonText: String get() = _subscriptionButtonText ?: ""
}
