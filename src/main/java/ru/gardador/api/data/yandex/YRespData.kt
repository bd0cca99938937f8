package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

/**
 * How many objects the geocoder found, as the text it sends.
 */
data class YRespData @JvmOverloads constructor(
        @SerializedName("found") private val _resFounded: String? = null
) {
    val resFounded: String
        get() = _resFounded ?: ""
}
