/*
 * Maps each stored popular address to AddressData and keeps the list order; an empty input returns
 * an empty list.
 */
@file:JvmName("RoomPopularAddressKt")

package ru.gardador.api.data

import ru.gardador.api.data.api.address.AddressData

fun List<RoomPopularAddress>.toAddressData(): List<AddressData> {
    if (isEmpty()) return listOf()
    val list = mutableListOf<AddressData>()
    forEach {
        list.add(it.toAddressData())
    }
    return list
}
