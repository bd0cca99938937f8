/*
 * Wraps the Material 3 OutlinedTextField in a branded, stateless input with two overloads: one
 * takes a plain String, the other a TextFieldValue that also carries selection and composition.
 * Both take the brand color from the passed AppConfig and show a gray placeholder. Both can put a
 * clear button before the caller's content in the trailing slot, and both hide the soft keyboard
 * after any IME action. The caller owns the text: every edit and every clear tap only goes out
 * through onValueChange. The shown value changes only when the caller passes the new value back,
 * as the three previews do with remembered state.
 */
package ru.gardador.design.components.fields

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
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
import ru.gardador.design.theme.DEFAULT_FONTS

/**
 * Корпоративное поле для ввода с цветами из [AppConfig]
 */
@Composable
fun BrandOutlineField(
    modifier: Modifier = Modifier,
    config: AppConfig = AppInitializer.info,
    keyboardType: KeyboardType = KeyboardType.Text,
    placeholderText: String = "",
    endPlace: (@Composable () -> Unit)? = null,
    imeAction: ImeAction = ImeAction.Done,
    onKeyboardAction: () -> Unit = {},
    useClearIcon: Boolean = false,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // Obtained once per composition so the keyboard action lambda below can hide the soft keyboard
    // after the caller's callback has run.
    val keyboardController = rememberKeyboardController()

    // Every border state and both cursor colors use the single brand color, so the outline keeps
    // one color when focused, unfocused, disabled or in error. onAny makes every IME action,
    // whatever imeAction is set to, run onKeyboardAction first and then hide the keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = false,
        textStyle = TextStyle(fontFamily = DEFAULT_FONTS),
        placeholder = {
            BrandText(
                text = placeholderText,
                color = COLOR_GRAY
            )
        },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // isNotBlank hides the clear button for empty and whitespace-only text alike, so a
                // value of three spaces shows no button even with useClearIcon set.
                if (useClearIcon && value.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clickable {
                                // Clearing is only a request: the field keeps no state, so the
                                // text disappears only if the caller stores the empty string and
                                // passes it back as value.
                                onValueChange("")
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(R.drawable.clear),
                            contentDescription = "clear test",
                            modifier = Modifier.size(Constants.ICON_CLEAR_FIELD_SIZE)
                        )
                    }
                }
                // Caller content is drawn after the clear button in the same row, so when both are
                // present the box's 8 dp end padding separates them.
                endPlace?.invoke()
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = {
            onKeyboardAction.invoke()
            keyboardController.hide()
        }),
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = config.uiConfig.brandColor,
            selectionColors = DEFAULT_SELECTION_FIELD_COLORS,
            focusedBorderColor = config.uiConfig.brandColor,
            disabledBorderColor = config.uiConfig.brandColor,
            errorBorderColor = config.uiConfig.brandColor,
            unfocusedBorderColor = config.uiConfig.brandColor,
            errorCursorColor = config.uiConfig.brandColor
        )
    )
}

/**
 * Same field for callers that need the cursor position and selection; it behaves like the String
 * overload, except that the blank check reads value.text and clearing emits a TextFieldValue.
 */
@Composable
fun BrandOutlineField(
    modifier: Modifier = Modifier,
    config: AppConfig = AppInitializer.info,
    keyboardType: KeyboardType = KeyboardType.Text,
    placeholderText: String = "",
    endPlace: (@Composable () -> Unit)? = null,
    imeAction: ImeAction = ImeAction.Done,
    useClearIcon: Boolean = false,
    onKeyboardAction: () -> Unit = {},
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
) {
    val keyboardController = rememberKeyboardController()

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = false,
        textStyle = TextStyle(fontFamily = DEFAULT_FONTS),
        placeholder = {
            BrandText(
                text = placeholderText,
                color = COLOR_GRAY
            )
        },
        trailingIcon = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (useClearIcon && value.text.isNotBlank()) {
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clickable {
                                // A new TextFieldValue with empty text also resets the selection
                                // to position 0 and drops any composing region, instead of keeping
                                // the old selection range.
                                onValueChange(TextFieldValue(""))
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(R.drawable.clear),
                            contentDescription = "clear test",
                            modifier = Modifier.size(Constants.ICON_CLEAR_FIELD_SIZE)
                        )
                    }
                }
                endPlace?.invoke()
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = {
            onKeyboardAction.invoke()
            keyboardController.hide()
        }),
        colors = OutlinedTextFieldDefaults.colors(
            cursorColor = config.uiConfig.brandColor,
            selectionColors = DEFAULT_SELECTION_FIELD_COLORS,
            focusedBorderColor = config.uiConfig.brandColor,
            disabledBorderColor = config.uiConfig.brandColor,
            errorBorderColor = config.uiConfig.brandColor,
            unfocusedBorderColor = config.uiConfig.brandColor,
            errorCursorColor = config.uiConfig.brandColor
        )
    )
}


/**
 * Preview with the clear button enabled and an empty endPlace; the state starts empty, so the
 * button appears only after text is typed in interactive mode.
 */
@Composable
@Preview
fun BrandOutlineFieldPreviewWithClearEnd() {

    var value by remember {
        mutableStateOf("")
    }
    AndroidTheme {
        BrandOutlineField(
            endPlace = {},
            useClearIcon = true,
            value = value,
            onValueChange = {
                value = it
            }
        )
    }

}


/**
 * Without useClearIcon, only the endPlace lambda fills the trailing slot, and here it draws
 * nothing.
 */
@Composable
@Preview
fun BrandOutlineFieldPreviewWithEnd() {

    var value by remember {
        mutableStateOf("")
    }
    AndroidTheme {
        BrandOutlineField(
            endPlace = {},
            value = value,
            onValueChange = {
                value = it
            }
        )
    }

}


/**
 * Rendered outside AndroidTheme; a String value selects the first overload, and the initial text
 * "test" shows no clear button because useClearIcon keeps its false default.
 */
@Composable
@Preview
fun BrandOutlineFieldPreview() {

    var value by remember {
        mutableStateOf("test")
    }
    BrandOutlineField(
        value = value,
        onValueChange = {
            value = it
        }
    )

}
