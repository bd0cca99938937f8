/*
 * Returns a focus listener that copies whether the to field holds focus into the given state.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal fun TextToFocusChanged(textToHasFocus: MutableState<Boolean>): (FocusState) -> Unit =
    { setTextToHasFocus(textToHasFocus, it.hasFocus) }
