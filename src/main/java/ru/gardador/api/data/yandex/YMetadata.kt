package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

/**
 * The collection's metadata; a missing part reads as an empty one.
 */
data class YMetadata @JvmOverloads constructor(
        @SerializedName("GeocoderResponseMetaData") private val _respData: YRespData? = null
) {
    val respData: YRespData
        get() = _respData ?: YRespData()
}
