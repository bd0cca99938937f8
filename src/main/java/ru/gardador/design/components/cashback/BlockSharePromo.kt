/*
 * Draws a rounded promo card with a vertical gradient that shows the user's cashback score and a
 * full-width button that opens a web page. The score comes from a LiveData held on
 * Variables.instance, observed as Compose state, so the card recomposes whenever that value
 * changes. The button's click handler builds an Intent for ActivityWebView, adds the cashback URL
 * from apiUtils and a title flag as extras, and starts it from the composition's context.
 */
package ru.gardador.design.components.cashback

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.Variables

@Deprecated("Removed from client")
@Composable
fun BlockSharePromo() {
    val context = LocalContext.current
    val apiUtils = rememberApiUtils()
    // The empty initial value covers the time before the LiveData emits, and the score text below
    // turns it into the zero-points fallback.
    val score by Variables.instance.cashbackScoreText.observeAsState(initial = "")

    // The colour stops sit at 10% and 80% of the height, so the band above 0.1 and the band below
    // 0.8 are solid colours.
    val gradient = Brush.verticalGradient(
        0.1f to Color(0xFF2E92E7),
        0.8f to Color(0xFF125085),
    )

    // Padding comes before background here, so the gradient is inset 24dp on each side; swapping
    // the two modifiers would paint the full width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .background(gradient, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BrandText(
                text = "1 балл Примеро = 1₽",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13
            )

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BrandText(
                    text = score.takeIf { it.isNotEmpty() } ?: "0 баллов",
                    color = Color.White,
                    fontSize = 28,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.width(12.dp))
                GardaDorPromoIcon(52.dp)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The URL is fetched when the button is clicked, not during composition, and the extra
            // keys must match the ones the receiving activity reads.
            BrandButton(
                text = "Заработано баллов",
                onClick = {
                    val intent = Intent(context, ActivityWebView::class.java)
                    intent.putExtra("URL_TO_OPEN", apiUtils.getCashbackUrl())
                    intent.putExtra("USE_TITLE", false)
                    context.startActivity(intent)
                },
                modifier = Modifier.fillMaxWidth(),
                height = 44.dp,
                backgroundColor = Color(0xFFF9F9F9).copy(alpha = 0.2f),
                contentColor = Color.White,
                elevation = 0.dp,
                cornerRadius = 16.dp
            )
        }
    }
}
