/*
 * Returns a keyboard-action callback for the from field that only hides the soft keyboard,
 * whichever action fired.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.text.KeyboardActionScope

import ru.gardador.design.utils.KeyboardController

internal fun FromKeyboardHide(keyboardController: KeyboardController): (KeyboardActionScope) -> Unit =
    {
        keyboardController.hide()
    }
