package ru.gardador.api.data.api.address

import ru.gardador.api.data.GeoPoint

/**
 * Полный адрес
 * */
class AddressToFull(
    geoPoint: GeoPoint,
    cityName: String,
    cityId: String,
    address: String,
    name: String
) : GlobalAddressData(2, geoPoint, address, cityName, cityId, name) {

    /**
     * Every string is empty and the point is GeoPoint().
     */
    constructor() : this(GeoPoint(), "","","","")

    /**
     * DEFAULT returns a fresh instance on each read.
     */
    companion object {

        /**
         * Нулевой объект для проверки.
         * */
        @JvmStatic
        val DEFAULT: AddressToFull
            get() = AddressToFull()
    }

    /**
     * Проверка координат на отличие от значения по умолчанию
     * */
    fun isDefault(): Boolean = !(geoPoint == GeoPoint())

}
