/*
 * Draws one address search result as a tappable row, with the address in medium weight over the
 * city in gray and the distance at the right end. The whole row, including the configurable side
 * spacers, calls onClick, and the preview renders the DEBUG sample item.
 */
package ru.gardador.design.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.gardador.api.formatDots
import ru.gardador.design.data.AddressSearchDataExt

@Composable
fun AddressDrawer(
    item: AddressSearchDataExt,
    startPadding: Dp = 16.dp,
    endPadding: Dp = 16.dp,
    onClick: () -> Unit
) {
    // The 2 dp vertical padding sits outside the clickable Row, so the gap between stacked items
    // does not react to taps.
    Column(
        modifier = Modifier.padding(top = 2.dp, bottom = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // heightIn keeps each row at least 50 dp tall when the texts are short, while still
        // letting it grow for longer content.
        Row(
            modifier = Modifier
                .heightIn(min = 50.dp)
                .clickable { onClick() },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Spacers rather than padding put the side gaps inside the clickable area, so taps
            // near the edges still reach onClick.
            Spacer(Modifier.width(startPadding))
            // weight(1f) gives this column only the width left after the spacers and the distance
            // label, so a long address takes space from the text column rather than from the
            // distance.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BrandText(
                    text = item.addressExt,
                    weight = FontWeight(500),
                    size = 16
                )
                BrandText(
                    text = item.cityExt,
                    size = 14,
                    color = Color.Gray
                )
            }
            Spacer(Modifier.width(8.dp))
            // distance is divided by 1000 before formatting and shown with a km suffix, so it is
            // treated as metres.
            BrandText(
                text = (item.distance / 1000).formatDots(1) + " км",
                color = Color.Gray
            )
            Spacer(Modifier.width(endPadding))
        }
    }
}

@Preview
@Composable
fun AddressDrawerPreview() {
    AddressDrawer(item = AddressSearchDataExt.DEBUG, onClick = {})
}
