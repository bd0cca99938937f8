/*
 * Adds a mutable scope value to AddressSearchDataExt, and from converts an existing item into this
 * type.
 */
package ru.gardador.design.data

import ru.gardador.api.data.GeoPoint

class SortSuggestAddress @JvmOverloads constructor(
    address: String,
    cityName: String,
    point: GeoPoint,
    distance: Double,
    name: String,
    var scope: Int = 0,
    type: String = ""
) : AddressSearchDataExt(address, cityName, point, distance, name, type) {

    companion object{
        @JvmStatic
        fun from(item: AddressSearchDataExt): SortSuggestAddress{
            // Copies the address, city, point, distance and type. A null name becomes an empty
            // string, scope starts at 0, and id falls back to its default of 0.
            return SortSuggestAddress(
                item.address,
                item.cityName,
                item.geoPoint,
                item.distance,
                item.name ?: "",
                0,
                item.type
            )
        }
    }

}
