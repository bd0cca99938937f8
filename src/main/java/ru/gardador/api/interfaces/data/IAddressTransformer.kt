/*
 * Declares how one address turns into the forms used elsewhere: plain address data, an order start
 * point (optionally with a comment), an order destination and a full destination.
 */
package ru.gardador.api.interfaces.data

import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo

/**
 * Позволяет произвести трансформацию адреса в нужное состояние
 *
 */
interface IAddressTransformer {

	fun toAddressData(): AddressData

	fun toAddressFrom(): AddressFrom

	fun toAddressFrom(comment: String): AddressFrom

	fun toAddressTo(): AddressTo

	fun toAddressToFull(): AddressToFull
}
