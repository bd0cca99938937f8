package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

/**
 * The address of a geo object; a missing one reads as an empty one.
 */
data class YGeocoderMetaData @JvmOverloads constructor(
        @SerializedName("Address") private val _address: YAddress? = null
) {
    val address: YAddress
        get() = _address ?: YAddress()
}
