/*
 * Returns the from field's change handler, which stores the new value and clears the stored
 * from-address list when the text is blank. It then reruns the address search with both fields.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import ru.gardador.design.models.ApiAddressSearchModel
import ru.gardador.design.prefs.Variables

/**
 * Blank means empty or whitespace only, so an input of three spaces also clears addressFrom while
 * still being stored in the field.
 */
internal fun TextFromChanged(
    textFrom: MutableState<TextFieldValue>,
    searchModel: ApiAddressSearchModel,
    rotateDeggres: MutableFloatState,
    textTo: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit =
    { it ->
        setTextFrom(textFrom, it)
        if (it.text.isBlank()) Variables.getInstance().addressFrom.clear()
        searchAddresses(searchModel, rotateDeggres, textTo, textFrom)
    }
