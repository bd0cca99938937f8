/*
 * Draws one tappable row for an additional order field: the field name, a red obligatory marker
 * when the field requires it, the value stored for that field's id in the global
 * Variables.instance.ADDITIONAL_FIELDS list, and a gray arrow. The caller supplies the click
 * action, and the two previews show the row with and without the marker.
 */
package ru.gardador.design.screens.order.additional_fields

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.api.data.api.order.AdditionalFieldMini
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun DrawAdditionalField(additionalField: AdditionalField, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column take all width the arrow does not use, so the arrow
        // stays at the right edge.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BrandText(
                text = buildAnnotatedString {
                    append(additionalField.fieldName)
                    // The flag is a string, so only exactly "1" adds the marker; "0", an empty
                    // string or any other value shows the plain name.
                    if (additionalField.isObligatory == "1") {
                        append(" ")
                        withStyle(SpanStyle(color = Color(0xFFFF3300))) {
                            // stringResource can be called here because buildAnnotatedString is
                            // inline, so this block still runs inside the composable.
                            append(stringResource(R.string.obligary))
                        }
                    }
                },
                color = COLOR_BLACK,
                fontSize = 14
            )
            // Value previously entered for this field, if any
            BrandText(
                text = Variables.instance.ADDITIONAL_FIELDS.find { it: AdditionalFieldMini -> it.id == additionalField.id }?.value ?: "",
                fontSize = 12,
                color = Color(0xFF9F9F9F)
            )
        }
        // The arrow only signals that the row opens something; taps are handled by the row's
        // clickable modifier.
        Image(
            modifier = Modifier
                .size(16.dp),
            painter = painterResource(id = R.drawable.arrow),
            contentDescription = "change_name",
            colorFilter = ColorFilter.tint(Color.Gray)
        )
    }
}

@Composable
@Preview
fun DrawAdditionalFieldPreview() {
    DrawAdditionalField(
        additionalField = AdditionalField.DEBUG,
        onClick = {}
    )
}

@Composable
@Preview
fun DrawAdditionalFieldPreviewObl() {
    // copy overrides only _isObligatory, so this preview differs from the first one by the red
    // marker alone.
    DrawAdditionalField(
        additionalField = AdditionalField.DEBUG.copy(_isObligatory = "1"),
        onClick = {}
    )
}
