/*
 * Shows the last-used payment method as a single row: the card's icon followed by its label, cut
 * to ten characters plus an ellipsis. In preview tooling the label comes from a fixed sample
 * string instead of the card data, while the icon is still read from the passed card.
 */
package ru.gardador.design.components.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.CardData
import ru.gardador.design.components.BrandText

@Composable
fun OrderPaymentInfo(
    modifier: Modifier = Modifier,
    lastCard: CardData,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart
    ) {
        // The row is at least 48.dp tall, and the outer Box keeps it at the start, vertically
        // centred, when the caller's modifier makes the box larger.
        Row(
            modifier = Modifier.heightIn(min = 48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val inspectionMode = LocalInspectionMode.current
            val cardName = if (inspectionMode) "GardaDor ( доступно 560 руб. )" else lastCard.printStr()
            // substring(0..9) keeps the first 10 characters, e.g. the preview label becomes
            // "GardaDor ( ...". Names of 10 characters or fewer are shown whole.
            val vCardName = if (cardName.length > 10) "${cardName.substring(0..9)}..." else cardName
            Image(
                painterResource(lastCard.cardIcon),
                contentDescription = "payment method",
                modifier = Modifier
                    .size(24.dp),
            )

            BrandText(text = vCardName, modifier = Modifier.padding(start = 12.dp), fontSize = 14)
        }
    }
}

@Preview
@Composable
fun OrderPaymentInfoPreview() {
    // Only the icon comes from CASH here; the label is replaced by the preview string because
    // inspection mode is on.
    OrderPaymentInfo(lastCard = CardData.CASH)
}
