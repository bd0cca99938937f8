/*
 * Holds a latitude/longitude pair as Floats and converts it to the forms other code needs: a Room
 * text column, SharedPreferences, a Gson JsonObject and a longitude-first string. toRoomData and
 * fromRoom are a pair: the first writes "lat&lon" and the second splits on "&". The Double, Long
 * and Location constructors all narrow to Float. clear resets the point in place to 0,0, which is
 * also the no-argument default.
 */
package ru.gardador.api.data

import android.content.SharedPreferences
import android.location.Location
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import ru.gardador.api.formatDots
import ru.gardador.api.interfaces.ICleanable

data class GeoPoint(
    @SerializedName("latitude")
    var latitude: Float,
    @SerializedName("longitude")
    var longitude: Float
) : ICleanable {

    constructor(lat: Double, lon: Double) : this(lat.toFloat(), lon.toFloat())

    constructor() : this(0.0f, 0.0f)

    constructor(lat: Long, lon: Long) : this(lat.toFloat(), lon.toFloat())

    constructor(location: Location) : this(location.latitude, location.longitude)

    override fun toString(): String {
        return "GeoPoint(lat=${latitude.formatDots(4)}, lon=${longitude.formatDots(4)})"
    }

    fun toRoomData() : String = "${latitude}&${longitude}"

    override fun clear() {
        latitude = 0f
        longitude = 0f
    }

    /**
     * Longitude comes first here, unlike toRoomData; for example, lat 55.75 and lon 37.62 give
     * "37.62,55.75".
     */
    fun toDecoder() = "${longitude},${latitude}"

    fun toJsonElement() : JsonElement {
        val json = JsonObject()
        json.addProperty("latitude", latitude)
        json.addProperty("longitude", longitude)
        return json
    }

    companion object {
        @JvmStatic
        fun fromPreferences(preferences: SharedPreferences) : GeoPoint {
            var latitude = 0.0f
            var longitude = 0.0f
            preferences.apply {
                latitude = getFloat("lat", 0.0f)
                longitude = getFloat("lon", 0.0f)
            }
            return GeoPoint(latitude, longitude)
        }

        @JvmStatic
        fun fromRoom(room : String) : GeoPoint {
            val geo = room.split("&")
            // Any missing or unparsable part falls back to 0; for example, "55.75&abc" gives lat
            // 55.75 and lon 0, and an empty string gives 0,0.
            val latitude = geo.getOrNull(0)?.toFloatOrNull() ?: 0.0f
            val longitude = geo.getOrNull(1)?.toFloatOrNull() ?: 0.0f
            return GeoPoint(latitude, longitude)
        }
    }
}
