/*
 * Builds a click handler that empties the to field and clears addressesToList on the shared
 * Variables singleton. It then reruns the address search with both fields, passed in the same
 * order the other handlers use.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import ru.gardador.design.models.ApiAddressSearchModel
import ru.gardador.design.prefs.Variables

internal fun ClearToAndSearch(
    textTo: MutableState<TextFieldValue>,
    searchModel: ApiAddressSearchModel,
    rotateDeggres: MutableFloatState,
    textFrom: MutableState<TextFieldValue>
): () -> Unit =
    {
        setTextTo(textTo, TextFieldValue(""))
        Variables.getInstance().addressesToList.clear()
        searchAddresses(searchModel, rotateDeggres, textTo, textFrom)
    }
