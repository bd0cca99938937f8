/*
 * Returns a click handler that does no work itself. It passes every captured value, in the same
 * order, to observerClickCurrentPosition.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.CoroutineScope

import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.models.ApiAddressSearchModel

/**
 * The arguments are positional and several share a type: two FocusRequesters and two
 * TextFieldValue states. Reordering parameters here or in observerClickCurrentPosition still
 * compiles but silently swaps the fields.
 */
internal fun UseCurrentPosition(
    focusRequesterFrom: FocusRequester,
    focusRequester: FocusRequester,
    rotateDeggres: MutableFloatState,
    textTo: MutableState<TextFieldValue>,
    scope: CoroutineScope,
    addressFromIsLoading: MutableState<Boolean>,
    searchModel: ApiAddressSearchModel,
    apiUtils: ApiUtils,
    textFrom: MutableState<TextFieldValue>
): () -> Unit =
    {
        observerClickCurrentPosition(
            focusRequesterFrom,
            focusRequester,
            rotateDeggres,
            textTo,
            scope,
            addressFromIsLoading,
            searchModel,
            apiUtils,
            textFrom
        )
    }
