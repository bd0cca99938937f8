/*
 * Parses a space-separated position string into a GeoPoint; any missing or unparsable token
 * becomes 0.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

import ru.gardador.api.data.GeoPoint

data class YGeoPoint(
        @SerializedName("pos") private val _pos: String? = null
) {
    val pos: String
        get() = _pos ?: ""

    fun toGeoPoint(): GeoPoint {
        val items = pos.split(" ")
        if (items.isEmpty())
            return GeoPoint()

        val latitude = items.getOrNull(0)?.toFloatOrNull() ?: 0f
        val longitude = items.getOrNull(1)?.toFloatOrNull() ?: 0f

        // The second token is passed first, so "37.6 55.7" yields GeoPoint(55.7f, 37.6f).
        return GeoPoint(longitude, latitude)
    }
}
