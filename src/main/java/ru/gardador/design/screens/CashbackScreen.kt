/*
 * A full-screen banner on a top-left to bottom-right blue gradient, with a close cross and, pinned
 * to the bottom, a heading, a line of text and a white button. Both controls report through the
 * one onResult callback, so what happens next is left to the caller.
 */
package ru.gardador.design.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText

/**
 * The cashback banner shown after login (ActivityCashbackBanner): the close cross goes on into
 * the app (true), the button invites friends (false).
 */
@Composable
fun CashbackScreen(onResult: (isForward: Boolean) -> Unit = {}) {
    // Children of the Box stack in order, so the column is drawn over the cross where they
    // overlap. navigationBarsPadding keeps the bottom button clear of the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brush = Brush.linearGradient(0f to Color(0xFF2D93E7), 1f to Color(0xFF004883)))
            .navigationBarsPadding(),
    ) {
        // With the default onResult, a tap on the cross does nothing.
        BannerCloseCross { onResult(true) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            // BrandText reads these Int sizes as sp, so 24 here is 24.sp.
            BrandText(
                text = "Кэшбэк баллами за поездки",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color.White,
                fontSize = 24,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            BrandText(
                text = "Приглашайте друзей по своему промокоду и оплачивайте поездки баллами.",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color.White,
                fontSize = 14,
            )
            // The padding comes after fillMaxWidth, so it insets the button by 24dp on every side.
            // This makes the button 48dp narrower than the screen and spaces it from the text
            // above.
            BrandButton(
                text = "Пригласить друга",
                onClick = { onResult(false) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                backgroundColor = Color.White,
                contentColor = Color(0xFF2D93E7),
            )
        }
    }
}
