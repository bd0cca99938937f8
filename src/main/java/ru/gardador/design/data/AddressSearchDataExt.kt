/*
 * Extends AddressSearchData with a distance, a type and an id. The companion's from builds an
 * instance from GlobalAddressData by measuring the distance from a given point, which defaults to
 * ApiVariables.userPosition. title and subTitle expose address and name for display.
 */
package ru.gardador.design.data

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressSearchData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.utils.yandex.YandexUtilsFactory

open class AddressSearchDataExt @JvmOverloads constructor(
    address: String,
    cityName: String,
    point: GeoPoint,
    val distance: Double,
    name: String,

    val type: String = "",
    val id: Int = 0,
) : AddressSearchData(address, cityName, point, name){

    override val addressExt: String get() = address
    override fun toAddressToFull(): AddressToFull{
        // A null cityId or name becomes an empty string, so AddressToFull gets no nulls from here.
        return AddressToFull(geoPoint, cityName, cityId ?: "", address, name ?: "")
    }

    fun getFullAddress(): String = address
    val cityExt: String get() {
        // Falls back to cityName when name is null, empty or only whitespace, so a name of "  "
        // yields cityName.
        return if(name.isNullOrBlank()) cityName else name ?: cityName
    }

    val title: String get() {
        return address
    }
    val subTitle: String get() {
        return name ?: ""
    }

    companion object{
        val DEBUG: AddressSearchDataExt
            get() = AddressSearchDataExt("Some", "adas", GeoPoint(), 0.0, "AltName")

        @JvmStatic
        fun from(data: GlobalAddressData, currentUserPosition: GeoPoint = ApiVariables.userPosition): AddressSearchDataExt{

            // The address point goes first and the user position second; a result of 0.5 becomes
            // 0.0, while 1.5 stays 1.5.
            val distance = YandexUtilsFactory.distanceD(
                data.geoPoint,
                currentUserPosition
            ).run {
                // Distances of 1.0 or less are reported as zero
                if(this > 1.0) this else 0.0
            }


            // type and id keep their defaults, an empty string and 0, and a null name is stored as
            // an empty string.
            return AddressSearchDataExt(
                address = data.address,
                cityName = data.cityName,
                point = data.geoPoint,
                distance = distance,
                name = data.name ?: "",
            )

        }
    }



}
