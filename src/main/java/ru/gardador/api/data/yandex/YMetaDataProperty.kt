package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

/**
 * A geo object's metadata; a missing part reads as an empty one.
 */
data class YMetaDataProperty @JvmOverloads constructor(
        @SerializedName("GeocoderMetaData") private val _geocoderMetaData: YGeocoderMetaData? = null
) {
    val geocoderMetaData: YGeocoderMetaData
        get() = _geocoderMetaData ?: YGeocoderMetaData()
}
