/*
 * Represents one tariff the client may pick, with null JSON values read back as empty strings.
 */
package ru.gardador.api.data.api.options

import com.google.gson.annotations.SerializedName

data class AvailableTariff(@SerializedName("class_auto") private val _classAuto: String?,
                           @SerializedName("description") private val _description: String?,
                           @SerializedName("display_name") private val _displayName: String?) {
    val classAuto: String
        get() = _classAuto ?: ""

    val description: String
        get() = _description ?: ""

    val displayName: String
        get() = _displayName ?: ""
}
