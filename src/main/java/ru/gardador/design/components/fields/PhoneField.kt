/*
 * Phone-number text field that keeps no text of its own: it shows the TextFieldValue it is given
 * and reports edits through onFieldChange, so the caller owns the state. Each raw edit goes to
 * processPhone along with the previous value, the keyboard controller and onEndEnterPhone, so that
 * call decides what reaches the caller. A single interaction source gives both TextField and a
 * press effect the same press state; the effect uses it to seed the country prefix. The preview
 * shows the expected wiring, with the caller storing each emitted value.
 */
package ru.gardador.design.components.fields

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.DEFAULT_SELECTION_FIELD_COLORS
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_GRAY_5
import ru.gardador.design.theme.DEFAULT_FONTS
import ru.gardador.design.utils.getAdoptFontSize
import ru.gardador.design.utils.processPhone

/**
 * The placeholder uses this size directly, while typed text goes through getAdoptFontSize, so the
 * two sizes can differ.
 */
const val defaultFontSize = 32

@Composable
fun PhoneField(
    modifier: Modifier = Modifier,
    placeholderTextAlign: TextAlign = TextAlign.Justify,
    showBrandSelection: Boolean = true,
    onEndEnterPhone: () -> Unit = {},
    value: TextFieldValue,
    onFieldChange: (TextFieldValue) -> Unit
) {
    // The same controller is passed to processPhone and used by the Done action to hide the
    // keyboard.
    val keyboardController = rememberKeyboardController()

    // Remembered so the same source outlives recomposition; because it is also handed to TextField
    // below, presses on the field change isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pre-fill the country code when the empty field is pressed
    LaunchedEffect(isPressed) {
        // The effect restarts only when isPressed changes, so this check runs on each press and
        // release, and the isEmpty test keeps any existing text from being replaced.
        if (isPressed && value.text.isEmpty()) {
            // TextRange(4) places the cursor after the four characters of "+7 (", so the first
            // typed digit lands after the bracket.
            onFieldChange(
                TextFieldValue(
                    text = "+7 (",
                    selection = TextRange(4)
                )
            )
        }
    }

    TextField(
        value,
        {
            // The old value is passed next to the new one, and the caller's state changes only if
            // processPhone calls onFieldChange.
            processPhone(keyboardController, value, it, onFieldChange, onEndEnterPhone)
        },
        modifier = modifier,
        placeholder = {
            BrandText(
                text = "+7 (900) 000 00 00",
                color = COLOR_GRAY_5,
                fontSize = defaultFontSize,
                textAlign = placeholderTextAlign,
            )
        },
        textStyle = TextStyle(
            color = Color.Black,
            fontFamily = DEFAULT_FONTS,
            fontSize = getAdoptFontSize(defaultFontSize)
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onAny = {
            keyboardController.hide()
        }),
        singleLine = true,
        interactionSource = interactionSource,
        colors = TextFieldDefaults.colors(
            cursorColor = Color.Black,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledLabelColor = Color.White,
            selectionColors = if (showBrandSelection) DEFAULT_SELECTION_FIELD_COLORS else LocalTextSelectionColors.current,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent
        )
    )
}

@Preview
@Composable
fun PhoneFieldPreview() {
    // The preview keeps the value in local state because PhoneField holds none and would otherwise
    // never show typed text.
    var phoneNumber by remember { mutableStateOf(TextFieldValue("")) }

    AndroidTheme {
        PhoneField(value = phoneNumber, onFieldChange = {
            phoneNumber = it
        })
    }
}
