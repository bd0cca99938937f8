/*
 * Gson-mapped wrapper whose getter returns a default geo object when the JSON field is missing.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

data class YFeatureMember(
        @SerializedName("GeoObject") private val _geoObject: YGeoObject? = null
) {
    val geoObject: YGeoObject
        get() = _geoObject ?: YGeoObject()
}
