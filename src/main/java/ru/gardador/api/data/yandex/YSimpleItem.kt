package ru.gardador.api.data.yandex

import ru.gardador.api.data.GeoPoint

/**
 * The first geocoder result reduced to a town, a street with house and the found point.
 */
data class YSimpleItem(
    val city: String,
    val street: String,
    val geoPoint: GeoPoint
)
