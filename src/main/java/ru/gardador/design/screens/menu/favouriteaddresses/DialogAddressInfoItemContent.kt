/*
 * Renders the address info dialog's fields as one lazy-list item: an editable name, a read-only
 * address and an editable comment, each under a small gray caption. The caller owns every text
 * value as a MutableState, so each edit is written back through onValueChange and the caller reads
 * the current values from those same objects. Focus on the name field sets dividerNameColor, and
 * the divider under that field reads it, so the line darkens while the name is being edited. The
 * caller's FocusRequester can move focus into the name field, and the caller's interaction source
 * is attached to the address field.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.CustomField
import ru.gardador.design.theme.COLOR_GRAY_2
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

/**
 * Declared on LazyItemScope, so it can only be called from a lazy list item, though the body uses
 * none of that scope's members.
 */
@Composable
fun LazyItemScope.DialogAddressInfoItemContent(
    nameFocusRequest: FocusRequester,
    dividerNameColor: MutableState<Color>,
    addressName: MutableState<String>,
    interactionSource: MutableInteractionSource,
    addressAddress: MutableState<String>,
    addressComment: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BrandText(
            text = stringResource(id = R.string.title),
            color = COLOR_GRAY_2,
            fontSize = 12
        )

        CustomField(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .focusRequester(nameFocusRequest)
                // Highlights the name divider while the field has focus
                .onFocusChanged {
                    dividerNameColor.value = if (it.isFocused) COLOR_GRAY_2 else COLOR_LIGHT_GRAY
                },
            value = addressName.value,
            fontWeight = FontWeight.Medium,
            onValueChange = { addressName.value = it },
            placeholder = {}
        )

        // Reads dividerNameColor.value here, so this divider recomposes whenever focus enters or
        // leaves the name field.
        Divider(color = dividerNameColor.value)

        BrandText(
            text = stringResource(id = R.string.address),
            modifier = Modifier.padding(top = 16.dp),
            color = COLOR_GRAY_2,
            fontSize = 12
        )
        // The text cannot be typed here, and the caller's interactionSource is handed in so the
        // caller can observe interactions with this field.
        CustomField(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            value = addressAddress.value,
            readOnly = true,
            fontWeight = FontWeight.Medium,
            interactionSource = interactionSource,
            onValueChange = { addressAddress.value = it },
            placeholder = {}
        )
        // Always uses the light color, because focus on this field never changes it.
        Divider(color = COLOR_LIGHT_GRAY)

        BrandText(
            text = stringResource(id = R.string.comment),
            modifier = Modifier.padding(top = 16.dp),
            color = COLOR_GRAY_2,
            fontSize = 12
        )

        // Has no minimum height and no font weight, unlike the two fields above.
        CustomField(
            modifier = Modifier.fillMaxWidth(),
            value = addressComment.value,
            onValueChange = { addressComment.value = it },
            placeholder = {}
        )
    }
}
