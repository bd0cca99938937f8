/*
 * Shows a full-screen subscription offer on a blue vertical-to-diagonal gradient, with artwork and
 * a close cross at the top and a bottom-anchored column holding a headline, body text and a white
 * call-to-action button. The two callbacks default to no-ops, so the screen can be composed with
 * no wiring, as the preview does. The button label is read from AppVars during composition and
 * falls back to a fixed label when that value is blank. The close cross is an internal composable,
 * so it can be used elsewhere in this module.
 */
package ru.gardador.design.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.prefs.AppVars

@Composable

fun SubscriptionScreen(
    onClickClose: () -> Unit = {},
    onClickButton: () -> Unit = {},
) {
    // The outer Box stacks its children. Its navigationBarsPadding lifts the bottom column above
    // the system navigation bar, while only the close cross applies status-bar padding.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    0f to Color(0xFF2D93E7),
                    1f to Color(0xFF004883),
                )
            )
            .navigationBarsPadding(),
    ) {

        // The artwork and the cross overlap inside this Box. The cross is declared second, so it
        // draws on top of the image and receives taps.
        Box(modifier = Modifier.fillMaxWidth()) {
            // FillWidth scales the image height in proportion to the screen width. The -9dp offset
            // moves it up without changing its measured size.
            Image(
                painter = painterResource(id = R.drawable.subscription_content),
                contentDescription = "content",
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-9).dp),
            )

            BannerCloseCross { onClickClose() }
        }

        // The column is aligned to the bottom of the full-size Box and does not scroll. On short
        // screens it can therefore overlap the artwork.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            BrandText(
                text = "Попробуйте подписку со скидками на поездку",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color.White,
                fontSize = 24,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            BrandText(
                text = "Хочешь ездить и экономить на каждой поездке? Выбери подходящий тариф " +
                        "и оформи подписку.",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 14,
                fontWeight = FontWeight.Normal,
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                // ifBlank treats both an empty value and a whitespace-only value as missing and
                // uses the default label instead.
                val subscribeButtonText = AppVars
                    .instance.subscribeButtonText
                    .ifBlank {
                        "Оформить за 1 ₽!"
                    }
                BrandButton(
                    text = subscribeButtonText,
                    onClick = { onClickButton() },
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = Color.White,
                    contentColor = Color(0xFF2D93E7),
                )
            }
        }
    }
}

/**
 * Composes the screen with its default no-op callbacks.
 */
@Composable
fun SubscriptionScreenPreview() {
    SubscriptionScreen()
}

/** The white close cross in the top corner of the banners shown after login. */
@Composable
internal fun BannerCloseCross(onClick: () -> Unit) {
    // The order of modifiers sets the touch area. The 48dp size already includes the 24dp start
    // padding and the 8dp top padding, so clickWithoutAnimation, which comes after the padding,
    // acts on an inner region of 24dp by 40dp.
    Box(
        modifier = Modifier
            .statusBarsPadding()
            .size(48.dp)
            .padding(start = 24.dp, top = 8.dp)
            .clickWithoutAnimation {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // The tint makes the icon white whatever colour the vector has by default.
        Image(
            imageVector = Icons.Default.Clear,
            contentDescription = "clear",
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(color = Color.White)
        )
    }
}
