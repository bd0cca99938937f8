/*
 * Wraps a Material 3 TextField in a stateless input with a transparent background, where the text
 * lives with the caller. The value comes in, and every edit or clear goes back out through
 * onValueChange. The cursor colour comes from the given AppConfig's uiConfig, and the font family
 * and selection colours are fixed. The font size passes through getAdoptFontSize. An optional
 * trailing clear icon sends an empty string, and any keyboard action hides the keyboard through
 * the remembered controller.
 */
package ru.gardador.design.components.fields

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.config.AppConfig
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.extensions.DEFAULT_SELECTION_FIELD_COLORS
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.prefs.Constants
import ru.gardador.design.theme.DEFAULT_FONTS
import ru.gardador.design.utils.getAdoptFontSize

/**
 * The info default reads AppInitializer.info on each call that omits it. startOffset shifts the
 * whole field horizontally in dp, so the default -16 moves it 16 dp to the left.
 */
@Composable
fun CustomField(
    modifier: Modifier = Modifier,
    placeholder: @Composable () -> Unit = { Text(text = "", maxLines = 1, minLines = 1) },
    useClearIcon: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    readOnly: Boolean = false,
    unfocusedIndicatorColor: Color = Color.Transparent,
    info: AppConfig = AppInitializer.info,
    focusedIndicatorColor: Color = Color.Transparent,
    imeAction: ImeAction = ImeAction.Done,
    keyboardType: KeyboardType = KeyboardType.Text,
    startOffset: Int = -16,
    fontWeight: FontWeight? = null,
    fontSize: Int = 16,
    value: String,
    onValueChange: (String) -> Unit
) {
    // Remembered so the same controller serves every recomposition. The keyboard actions below
    // call hide on it for any IME action, not only for the imeAction chosen here.
    val focusManager = rememberKeyboardController()
    val uiConfig = info.uiConfig

    // All container colours are transparent, so only the indicator colours passed in, which are
    // transparent by default, can draw a line under the text.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.offset(x = startOffset.dp),
        interactionSource = interactionSource,
        readOnly = readOnly,
        textStyle = TextStyle(
            fontSize = getAdoptFontSize(fontSize),
            fontWeight = fontWeight,
            fontFamily = DEFAULT_FONTS
        ),
        label = null,
        placeholder = placeholder,
        trailingIcon = if (useClearIcon && value.isNotBlank()) {
            {
                // The icon exists only when useClearIcon is set and value has a non-whitespace
                // character. For example, "a" shows it, while "" or "   " hides it, so it
                // disappears once the caller applies the cleared value.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .offset(x = 16.dp)
                            .clickable {
                                // The field does not clear itself. It reports "" and empties only
                                // if the caller stores that string and passes it back as value.
                                onValueChange.invoke("")
                            },
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.clear),
                            contentDescription = "clear test",
                            modifier = Modifier.size(Constants.ICON_CLEAR_FIELD_SIZE)
                        )
                    }
                }
            }
        } else null,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        keyboardActions = KeyboardActions(onAny = { focusManager.hide() }),
        colors = TextFieldDefaults.colors(
            errorContainerColor = Color.Transparent,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            focusedIndicatorColor = focusedIndicatorColor,
            cursorColor = uiConfig.brandColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            selectionColors = DEFAULT_SELECTION_FIELD_COLORS,
        )
    )
}

@Preview(name = "CustomField")
@Composable
fun CustomFieldPreview() {
    // Holding the text in remembered state lets typing and the clear icon update this preview.
    // Without it, each edit sent to onValueChange would be dropped and the field would stay empty.
    var value: String by remember { mutableStateOf("") }

    CustomField(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        useClearIcon = true,
        value = value,
        onValueChange = { value = it }
    )
}
