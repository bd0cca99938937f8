/*
 * Adapts the suspend callback type over AddressData to handleAddress, binding the origin text
 * field state and its loading flag once at construction.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import ru.gardador.api.data.api.address.AddressData

internal class BottomSheetSearchAddressFastDecodeFrom(
    private val textFrom: MutableState<TextFieldValue>,
    private val addressFromIsLoading: MutableState<Boolean>
): suspend (AddressData) -> Unit {
    /**
     * Each call passes the same two state holders along with the incoming data.
     */
    override suspend operator fun invoke(data: AddressData) =
        handleAddress(textFrom, addressFromIsLoading, data)
}
