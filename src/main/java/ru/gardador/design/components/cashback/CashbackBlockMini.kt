/*
 * Draws a compact pill with a coin icon and the user's cashback score. When it is clickable,
 * tapping it opens the cashback page in ActivityWebView. The score comes from the shared
 * Variables.instance.cashbackScore LiveData, so the pill recomposes whenever that value changes,
 * and the URL comes from rememberApiUtils.
 */
package ru.gardador.design.components.cashback

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.components.BrandText
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun CashbackBlockMini(
    clickable: Boolean = true,
) {
    val context = LocalContext.current

    // Until the LiveData emits, the state holds 0, so the pill first shows "0" and then the stored
    // score.
    val cashback = Variables.instance.cashbackScore.observeAsState(0)

    val apiUtils = rememberApiUtils()

    // Modifier order matters here: clip comes before clickable so the press ripple stays inside
    // the circle, and padding comes last so the whole pill, padding included, is the tap target.
    Box(
        modifier = Modifier
            .shadow(
                elevation = 4.dp,
                shape = CircleShape
            )
            .background(color = Color.White, shape = CircleShape)
            .clip(CircleShape)
            .clickable(enabled = clickable) {
                if (!clickable) return@clickable
                // Builds an explicit intent for ActivityWebView that carries the cashback URL
                // under URL_TO_OPEN and false under USE_TITLE.
                val intent = Intent(context, ActivityWebView::class.java)
                intent.putExtra("URL_TO_OPEN", apiUtils.cashbackUrl)
                intent.putExtra("USE_TITLE", false)
                context.startActivity(intent)
            }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is always the deactivated coin drawable, whatever the score.
            AsyncImage(
                model = R.drawable.gardador_coin_deact,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            Spacer(modifier = Modifier.width(4.dp))
            BrandText(
                text = cashback.value.toString(),
                color = COLOR_BLACK,
                size = 14,
                fontWeight = FontWeight.W700,
            )
        }
    }
}
