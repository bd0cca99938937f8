/*
 * Gson-mapped geocoder result holding metadata, name, description and point. Each getter
 * substitutes an empty string or a default-constructed object for a missing JSON field, so chained
 * reads such as the address lookup stay non-null.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

data class YGeoObject @JvmOverloads constructor(
        @SerializedName("metaDataProperty") private val _metaDataProperty: YMetaDataProperty? = null,
        @SerializedName("name") private val _name: String? = null,
        @SerializedName("description") private val _description: String? = null,
        @SerializedName("Point") private val _geoPoint: YGeoPoint? = null
) {
    val metaDataProperty: YMetaDataProperty
        get() = _metaDataProperty ?: YMetaDataProperty()
    val name: String
        get() = _name ?: ""
    val description: String
        get() = _description ?: ""
    val geoPoint: YGeoPoint
        get() = _geoPoint ?: YGeoPoint()
}
