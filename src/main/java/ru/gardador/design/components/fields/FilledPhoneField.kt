/*
 * A phone-number input that draws a borderless material TextField with an optional trailing
 * composable, plus a preview that wires it to local state. The field keeps no text state of its
 * own: it shows the caller's TextFieldValue, and each edit goes to processPhone together with the
 * keyboard controller and the previous value, which all share one callback. A press on an empty
 * field asks the caller to seed the country-code prefix. The IME Done action hides the keyboard.
 */
package ru.gardador.design.components.fields

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberKeyboardController
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.DEFAULT_FONTS
import ru.gardador.design.utils.processPhone

/**
 * The caller must store whatever arrives through onFieldChange and pass it back as value,
 * otherwise neither edits nor the prefix ever appear.
 */
@Composable
fun FilledPhoneField(
    modifier: Modifier = Modifier,
    endSource: @Composable () -> Unit = {},
    placeholderText: String = "+7 (900) 000 00 00",
    value: TextFieldValue,
    onFieldChange: (TextFieldValue) -> Unit,
) {
    val keyboardController = rememberKeyboardController()
    // The TextField gets this same source, so its touch presses are what isPressed observes.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Pressing the empty field pre-fills the country code prefix
    if (isPressed && value.text.isEmpty()) {
        // TextRange(4) places the cursor after the four characters of "+7 (" so typing continues
        // inside the bracket. This runs during composition on every pass while pressed and empty;
        // it stops once the caller stores the value and the text is no longer empty.
        onFieldChange(TextFieldValue(
            "+7 (",
            TextRange(4)
        ))
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The background and every border colour are transparent, so only the text, cursor and
        // placeholder are drawn.
        TextField(
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = Color.Transparent,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                disabledBorderColor = Color.Transparent,
                errorBorderColor = Color.Transparent,
            ),
            value = value,
            onValueChange = { processPhone(keyboardController, value, it, onFieldChange) },
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = Color.Black, fontFamily = DEFAULT_FONTS),
            placeholder = {
                BrandText(text = placeholderText, modifier = Modifier.fillMaxWidth(), color = Color.Gray)
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions {
                // Done only hides the soft keyboard and does not change the text.
                keyboardController.hide()
            },
            interactionSource = interactionSource,
        )
        // The trailing slot takes its own size, and the field fills the rest of the row through
        // weight(1f).
        endSource()
    }
}

@Composable
fun FilledPhoneFieldPreview() {
    // The preview starts empty, so the first press triggers the prefix, and its callback writes
    // each value back into this state.
    var phoneNumber by remember { mutableStateOf(TextFieldValue("")) }
    AndroidTheme {
        FilledPhoneField(
            endSource = {
                Card(
                    modifier = Modifier
                        .size(30.dp),
                    elevation = 30.dp,
                    shape = CircleShape
                ) {
                    // The logo fills the 30dp circular card and is cropped to it.
                    Image(painter = painterResource(id = R.drawable.google_logo),
                        contentDescription = "Google logo",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                    )
                }
            },
            value = phoneNumber,
            onFieldChange = { phoneNumber = it })
    }
}
