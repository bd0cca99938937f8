/*
 * Gson wrapper holding the authReducer value as a raw string.
 */
package ru.gardador.api.data.react

import com.google.gson.annotations.SerializedName

data class ReactData(
    @SerializedName("authReducer")
    val authReducer: String
)
