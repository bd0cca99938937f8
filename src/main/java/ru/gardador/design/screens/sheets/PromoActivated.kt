/*
 * Draws a one-line confirmation banner: a white rounded row at least 56 dp tall, holding a 24 dp
 * icon and bold green text, inset 24 dp from each side. The outer Box supplies the side inset and
 * centering, while the inner Row owns the background, so the white card stops at the padded edge.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.design.R
import ru.gardador.design.components.BrandText

@Composable
fun PromoActivated() {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(12.dp))
                .heightIn(min = 56.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The 16 dp spacers at both ends act as inner padding, since the Row itself has no
            // padding modifier.
            Spacer(modifier = Modifier.width(16.dp))
            // Coil takes the drawable resource id as its model, and the null description marks the
            // icon as decorative for accessibility.
            AsyncImage(
                model = R.drawable.promo_activated,
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            BrandText(text = "Промокод активирован!", size = 14, weight = FontWeight.Bold, color = Color(0xFF20C694))
            Spacer(modifier = Modifier.width(16.dp))
        }
    }

}
