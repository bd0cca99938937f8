/*
 * Extends GlobalAddressData with no extra fields and passes 2 as the first argument. The DEBUG
 * getter builds a new sample on each access.
 */
package ru.gardador.api.data.api.order

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.GlobalAddressData

class AddressTo(
    address: String,
    cityName: String,
    geoPoint: GeoPoint
) : GlobalAddressData(2, geoPoint, address, cityName) {

    companion object{
        val DEBUG: AddressTo
            get() = AddressTo("Москва, улица Тимура Фрунзе, 11с19", "", GeoPoint(55.735747393852, 37.586700952148))
    }
}
