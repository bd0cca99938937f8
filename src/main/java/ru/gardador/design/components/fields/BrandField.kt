/*
 * Provides a branded single-line text input built on Material 3 TextField, plus previews of its
 * variants. BrandField holds no text state: the caller supplies value and gets every edit,
 * including the clear action, through onValueChange. The trailing slot is a Row that holds the
 * optional clear button first and then any caller content. Colors come from the theme constants
 * and from the AppConfig passed in.
 */
package ru.gardador.design.components.fields

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppConfig
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.DEFAULT_SELECTION_FIELD_COLORS
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.prefs.Constants
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_LIGHT_GRAY
import ru.gardador.design.theme.DEFAULT_FONTS

/**
 * info is declared before focusedIndicatorColor because that default reads
 * info.uiConfig.brandColor, so passing another AppConfig also changes the default focus color and
 * the cursor color.
 */
@Composable
fun BrandField(
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Done,
    keyboardType: KeyboardType = KeyboardType.Text,
    placeholderText: String = "",
    endPlace: (@Composable () -> Unit)? = null,
    useClearIcon: Boolean = false,
    readOnly: Boolean = false,
    placeholderTextSize: Int = 16,
    placeholderModifier: Modifier = Modifier,
    unfocusedIndicatorColor: Color = COLOR_LIGHT_GRAY,
    info: AppConfig = AppInitializer.info,
    focusedIndicatorColor: Color = info.uiConfig.brandColor,
    value: String,
    onValueChange: (String) -> Unit

) {
    // Any IME action handler below uses this controller to dismiss the keyboard.
    val keyboardController = rememberKeyboardController()
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = TextStyle(fontFamily = DEFAULT_FONTS),
        placeholder = {
            BrandText(
                placeholderText,
                placeholderModifier,
                textColor = COLOR_GRAY,
                fontSize = placeholderTextSize
            )
        },
        trailingIcon = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clear button needs both useClearIcon and non-blank text, so a value of only
                // spaces such as "  " shows no button.
                if (useClearIcon) {
                    if (value.isNotBlank()) {
                        // Clicking sends an empty string through onValueChange, so the field only
                        // empties once the caller stores that value and recomposes.
                        Box(
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .clickable { onValueChange("") }
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.clear),
                                "clear test",
                                modifier = Modifier.size(Constants.ICON_CLEAR_FIELD_SIZE)
                            )
                        }
                    }
                }
                // Caller content always comes after the clear button, so with both present the
                // clear button stays on the left.
                endPlace?.invoke()
            }

        },
        colors = TextFieldDefaults.colors(
            cursorColor = info.uiConfig.brandColor,
            selectionColors = DEFAULT_SELECTION_FIELD_COLORS,
            focusedIndicatorColor = focusedIndicatorColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.Transparent

        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions {
            // KeyboardActions with one lambda applies it to every action, so Done, Search, Next or
            // any other imeAction simply hides the keyboard.
            keyboardController.hide()
        }
    )
}

@Preview
@Composable
fun BrandFieldPreview() {
    // BrandField keeps no text of its own, so each preview holds it in remembered state that
    // typing can update.
    var value by remember {
        mutableStateOf("")
    }
    AndroidTheme() {
        // Writing it back into value is what lets the preview show typed text.
        BrandField(value = value, onValueChange = { value = it })
    }
}

@Preview
@Composable
fun BrandFieldPreviewWithEnd() {
    var value by remember {
        mutableStateOf("")
    }
    AndroidTheme() {
        // The Add icon appears in the trailing slot, with no clear button because useClearIcon
        // keeps its default of false.
        BrandField(
            value = value,
            onValueChange = { value = it },
            endPlace = { add() }
        )
    }
}

@Preview
@Composable
fun BrandFieldPreviewWithClearEnd() {
    var value by remember {
        mutableStateOf("")
    }
    AndroidTheme() {
        // The text starts empty, so only the Add icon shows until something non-blank is typed,
        // and then the clear button appears to its left.
        BrandField(
            value = value,
            onValueChange = { value = it },
            endPlace = { add() },
            useClearIcon = true
        )
    }
}

/** The end icon of the previews. */
@Composable
private fun add() = Icon(Icons.Filled.Add, contentDescription = "add")
