/*
 * Combines clearing, populating from GlobalAddressData, a blank check and conversion into order
 * address types.
 */
package ru.gardador.api.interfaces

import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.api.interfaces.data.IAddressTransformer

interface IGlobalAddress: ICleanable, IPopulable<GlobalAddressData>, IAddressTransformer {

	val addressExt: String

	val isNotBlank: Boolean get() = !isBlank()

	fun isBlank(): Boolean
}
