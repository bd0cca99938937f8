/*
 * A search result address with type id 5, an empty city id, and distance and value strings mapped
 * by Gson.
 */
package ru.gardador.api.data.api.address

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint

class SearchAddressResult(
    address: String,
    cityName: String,
    @SerializedName("distance") val distance : String,
    geoPoint: GeoPoint,
    @SerializedName("value") val value : String,
    name: String?) : GlobalAddressData(5, geoPoint, address, cityName, "", name
)
