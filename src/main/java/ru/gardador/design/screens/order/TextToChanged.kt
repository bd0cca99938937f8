/*
 * Returns the to field's change handler, which stores the new value and reruns the address search.
 * It skips both steps when a single space arrives while the stored text is still blank.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import ru.gardador.design.models.ApiAddressSearchModel

internal fun TextToChanged(
    textTo: MutableState<TextFieldValue>,
    searchModel: ApiAddressSearchModel,
    rotateDeggres: MutableFloatState,
    textFrom: MutableState<TextFieldValue>
): (TextFieldValue) -> Unit =
    {
        // A lone space typed into an empty field is ignored
        if (getTextTo(textTo).text.isBlank() && it.text == " ") {
        } else {
            // For example, with empty stored text an input of " " is dropped, but "  " (two
            // spaces) reaches here and is stored.
            setTextTo(textTo, it)
            searchAddresses(searchModel, rotateDeggres, textTo, textFrom)
        }
    }
