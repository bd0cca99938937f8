/*
 * Shows a tappable gradient banner that opens ActivitySharePromo and shows the user's cashback
 * score on its right side. The score text comes from Variables.instance.cashbackScoreText as
 * LiveData. A LaunchedEffect splits it into an amount and a unit word, which are held in two
 * remembered states. The Row then reads those states, so a new score text updates both lines on
 * screen.
 */
package ru.gardador.design.components.cashback

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import ru.gardador.design.activities.ActivitySharePromo
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.Variables

@Composable
fun BlockPromoMenu(
    shape: Shape = RoundedCornerShape(
        topStart = 0.dp,
        topEnd = 12.dp,
        bottomEnd = 12.dp,
        bottomStart = 0.dp
    )
) {

    // Until the LiveData emits, the empty initial value makes the effect show the default "0" and
    // unit label.
    val bonusText by Variables.instance.cashbackScoreText.observeAsState("")

    // Remembered so that the values split out by the effect survive recomposition; they start at
    // the same defaults the effect falls back to.
    val topValue = remember { mutableStateOf("0") }
    val bottomValue = remember { mutableStateOf("Баллов") }

    val context = LocalContext.current

    val brush =  Brush.linearGradient(listOf(Color(0xFF2D97CF), Color(0xFF2078C0)))

    // Splits the score text into the amount and its trailing unit word
    LaunchedEffect(bonusText) {
        // The effect restarts with each new bonusText, and any text it cannot split resets both
        // values to the defaults.
        if(bonusText.isEmpty()) {
            topValue.value = "0"
            bottomValue.value = "Баллов"
            return@LaunchedEffect
        }
        val stripped = bonusText.trim()
        // Whitespace-only input trims to "", which splits to [""] and takes the reset branch
        // below.
        val lastWord = stripped.split(" ").lastOrNull() ?: ""
        if(lastWord.isEmpty()) {
            topValue.value = "0"
            bottomValue.value = "Баллов"
            return@LaunchedEffect
        }
        // Example: "  120 points " trims to "120 points", lastWord is "points", and removing "
        // points" leaves "120" for the top line.
        val result = stripped.replace(" $lastWord", "")
        if(result.isEmpty()) {
            topValue.value = "0"
            bottomValue.value = "Баллов"
            return@LaunchedEffect
        }
        topValue.value = result
        bottomValue.value = lastWord


    }

    // Padding comes before background, so the 24dp end gap stays unpainted; clip then bounds the
    // click ripple to the same shape.
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(end = 24.dp)
        .heightIn(min = 58.dp)
        .background(brush, shape)
        .clip(shape)
        .clickable {
            // The whole banner is the tap target, opened with the composition's context.
            context.startActivity(Intent(context, ActivitySharePromo::class.java))
        }
        , contentAlignment = Alignment.Center) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Spacer(modifier = Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                BrandText(text = "Зарабатывайте с нами", color = Color.White, fontSize = 14, fontWeight = FontWeight(700))
                Spacer(modifier = Modifier.height(4.dp))
                BrandText(text = "Реферальная программа", color = Color.White.copy(0.6f), fontSize = 11, fontWeight = FontWeight(400))
            }
            // The weighted spacer takes the free width, pushing the icon and score to the end of
            // the banner.
            Spacer(modifier = Modifier.weight(1F))
            GardaDorPromoIcon(size = 24.dp)
            Spacer(modifier = Modifier.width(8.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Reads the states directly, so this recomposes whenever the effect writes new
                // values.
                BrandText(text = topValue.value, color = Color.White, fontSize = 14, fontWeight = FontWeight(700))
                BrandText(text = bottomValue.value, color = Color.White.copy(0.6f), fontSize = 11, fontWeight = FontWeight(400))
            }
            Spacer(modifier = Modifier.width(12.dp))
        }
    }

}
