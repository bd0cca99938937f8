/*
 * User profile and token as stored in JSON and read by Gson; promoCode comes from the snake_case
 * key promo_code.
 */
package ru.gardador.api.data.react

import com.google.gson.annotations.SerializedName

data class ReactUserData(
    @SerializedName("login")
    val login: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("promo_code")
    val promoCode: String
)
