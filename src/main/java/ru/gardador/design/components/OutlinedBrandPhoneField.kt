/*
 * Outlined phone-number input whose border and cursor take the brand color from the app config.
 * The caller owns the text as a TextFieldValue: each edit goes to processPhone along with the
 * previous value, and the field shows only what the caller passes back through onFieldChange. Any
 * keyboard action runs the caller's callback and then hides the keyboard.
 */
package ru.gardador.design.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import ru.gardador.design.config.AppConfig
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.DEFAULT_SELECTION_FIELD_COLORS
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.processPhone

/**
 * Компонент текстового поля для ввода номера телефона с обводкой
 * @param value - текст ввода
 * @param onFieldChange - обработчик изменения текста ввода
 */
@Composable
fun OutlinedBrandPhoneField(
    modifier: Modifier = Modifier,
    placeholderTextAlign: TextAlign = TextAlign.Start,
    info: AppConfig = AppInitializer.getInfo(),
    onKeyboardAction: () -> Unit = {},
    value: TextFieldValue,
    onFieldChange: (TextFieldValue) -> Unit,
) {
    // One controller serves two paths: processPhone receives it on each edit, and the keyboard
    // actions use it to hide the keyboard.
    val keyboardController = rememberKeyboardController()
    // Every border state and the cursor share brandColor, so the outline keeps its color on focus,
    // error or disable. The transparent containers let the parent's background show through.
    val colors =
        OutlinedTextFieldDefaults.colors(
            unfocusedContainerColor = Color.Transparent,
            focusedBorderColor = info.uiConfig.brandColor,
            disabledBorderColor = info.uiConfig.brandColor,
            errorBorderColor = info.uiConfig.brandColor,
            unfocusedBorderColor = info.uiConfig.brandColor,
            focusedContainerColor = Color.Transparent,
            cursorColor = info.uiConfig.brandColor,
            selectionColors = DEFAULT_SELECTION_FIELD_COLORS
        )
    // The new text is handed to processPhone together with the value from this composition, not
    // sent straight to onFieldChange. The placeholder fills the width so that placeholderTextAlign
    // can take effect.
    OutlinedTextField(
        modifier = modifier,
        value = value,
        onValueChange = { text ->
            processPhone(
                keyboardController = keyboardController,
                value = value,
                field = text,
                onFieldChange = onFieldChange
            )
        },
        textStyle = TextStyle(Color.Black),
        colors = colors,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onAny = {
                onKeyboardAction()
                keyboardController.hide()
            }
        ),
        placeholder = {
            BrandText(
                modifier = Modifier.fillMaxWidth(),
                text = "+7 (900) 000 00 00",
                color = Color.Gray,
                textAlign = placeholderTextAlign
            )
        }
    )
}

@Preview
@Composable
fun OutlinedBrandPhoneFieldPreview() {
    // The state lives in remember, so edits in an interactive preview go through onFieldChange. It
    // starts empty, so the placeholder shows.
    var phoneNumber by remember { mutableStateOf(TextFieldValue("")) }
    AndroidTheme {
        // No info is passed, so the preview relies on the default from AppInitializer.getInfo().
        OutlinedBrandPhoneField(
            modifier = Modifier
                .fillMaxWidth(0.8f),
            value = phoneNumber,
            onFieldChange = { phoneNumber = it }
        )
    }
}
