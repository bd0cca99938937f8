/*
 * Builds a click handler that empties the from field and clears the from-address list kept on the
 * shared Variables singleton. It then reruns the address search with both fields, so the results
 * match the now-empty origin.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import ru.gardador.design.models.ApiAddressSearchModel
import ru.gardador.design.prefs.Variables

internal fun ClearFromAndSearch(
    textFrom: MutableState<TextFieldValue>,
    searchModel: ApiAddressSearchModel,
    rotateDeggres: MutableFloatState,
    textTo: MutableState<TextFieldValue>
): () -> Unit =
    {
        setTextFrom(textFrom, TextFieldValue(""))
        Variables.getInstance().addressFrom.clear()
        searchAddresses(searchModel, rotateDeggres, textTo, textFrom)
    }
