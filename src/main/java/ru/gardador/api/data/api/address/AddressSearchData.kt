/*
 * An address found by a search, stored with type id 5, an empty city id and, unless one is given,
 * an empty name.
 */
package ru.gardador.api.data.api.address

import ru.gardador.api.data.GeoPoint

/**
 * Адрес, полученный после поиска
 * */
open class AddressSearchData(address: String, townName: String, point: GeoPoint, name: String = "")
    : GlobalAddressData(5, point, address, townName, "", name) {

    constructor(address: String, townName: String, point: GeoPoint) : this(address, townName, point, "")
}
