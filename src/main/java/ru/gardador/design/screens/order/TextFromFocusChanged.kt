/*
 * Returns a focus listener that copies whether the from field holds focus into the given state.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal fun TextFromFocusChanged(textFromHasFocus: MutableState<Boolean>): (FocusState) -> Unit =
    { setTextFromHasFocus(textFromHasFocus, it.hasFocus) }
