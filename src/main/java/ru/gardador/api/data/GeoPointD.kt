/*
 * Double-precision counterpart of GeoPoint, with the same zero default and in-place clear.
 * toGeoPoint narrows to Float and from widens back, so a round trip can lose digits.
 */
package ru.gardador.api.data

import android.location.Location
import com.google.gson.annotations.SerializedName
import ru.gardador.api.formatDots
import ru.gardador.api.interfaces.ICleanable

data class GeoPointD(
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double
) : ICleanable {

    constructor() : this(0.0, 0.0)

    /**
     * Long arguments give whole-degree coordinates; for example, (55, 37) gives 55.0 and 37.0.
     */
    constructor(lat: Long, lon: Long) : this(lat.toDouble(), lon.toDouble())

    constructor(location: Location) : this(location.latitude, location.longitude)

    override fun clear() {
        latitude = 0.0
        longitude = 0.0
    }

    fun toGeoPoint() = GeoPoint(latitude, longitude)

    override fun toString(): String {
        return "GeoPointD(lat=${latitude.formatDots(4)}, lon=${longitude.formatDots(4)})"
    }

    companion object {
        @JvmStatic
        fun from(point: GeoPoint) = GeoPointD(point.latitude.toDouble(), point.longitude.toDouble())
    }
}
