/*
 * Extends GlobalAddressData with a comment field that Gson serializes under that name. copy builds
 * a new instance from the current values. The companion getters create a fresh object on every
 * access.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.GlobalAddressData

/**
 * JvmOverloads lets Java callers omit trailing arguments. The parent receives 1 as its first
 * argument and an empty cityId.
 */
class AddressFrom @JvmOverloads constructor(
    address: String = "",
    cityName: String = "",
    comment: String = "",
    geoPoint: GeoPoint = GeoPoint(),
    name: String? = ""
) : GlobalAddressData(1, geoPoint, address, cityName, cityId = "", name = name) {

    @SerializedName("comment")
    var comment: String = comment

    fun copy(): AddressFrom {
        return AddressFrom(address, cityName, comment, geoPoint, name)
    }

    companion object{
        @JvmStatic
        val DEFAULT: AddressFrom
            get() = AddressFrom("", "", "", GeoPoint(), "")
        @JvmStatic
        val DEBUG: AddressFrom
            get() = AddressFrom(
                "Москва, Гоголевский бульвар, 11",
                "Москва",
                "dont start ignore",
                GeoPoint(55.745871819161, 37.599747216797),
                "Some name"
            )
    }
}
