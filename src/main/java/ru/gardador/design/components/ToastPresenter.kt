/*
 * Shows a message as an orange pill that slides up from the bottom of the screen while the message
 * is non-blank, and slides back down once it turns blank. The last non-blank text is kept in
 * remembered state, so the pill still has its text while the exit animation plays. Three previews
 * cover a long, an empty and a short message.
 */
package ru.gardador.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Blank means hidden, so the caller sets how long the toast stays by clearing the message.
 */
@Composable
fun ToastPresenter(
    message: String,
) {
    // Keeps the last non-blank message so it stays visible during the exit animation
    var bundleMessage by remember { mutableStateOf("") }

    // Runs again whenever the message changes, but skips blank values. For example, going from
    // "Saved" to "" leaves bundleMessage as "Saved", so the sliding-out pill does not go empty.
    LaunchedEffect(key1 = message) {
        if (message.isNotBlank()) bundleMessage = message
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 48.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Both offsets return the full content height, so the pill enters from, and leaves to,
        // just below its resting place. The entry takes 400 ms and slows down, and the exit takes
        // 300 ms and speeds up.
        AnimatedVisibility(
            visible = message.isNotBlank(),
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = 400,
                    delayMillis = 0,
                    easing = LinearOutSlowInEasing,
                ),
                initialOffsetY = { it },
            ),
            exit = slideOutVertically(
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = 0,
                    easing = FastOutLinearInEasing,
                ),
                targetOffsetY = { it },
            ),
        ) {
            // Caps the width at 80% of the parent, so long text wraps instead of running to the
            // screen edges.
            Box(
                modifier = Modifier.fillMaxWidth(0.8f),
                contentAlignment = Alignment.Center,
            ) {
                // The shadow comes before the clip, so the clip does not cut it off.
                Box(
                    modifier = Modifier
                        .shadow(4.dp, CircleShape)
                        .clip(CircleShape)
                        .background(Color(0xFFFE9501), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Reads the kept text rather than message, which is blank during the exit.
                    BrandText(
                        modifier = Modifier
                            .padding(
                                horizontal = 16.dp,
                                vertical = 8.dp,
                            ),
                        text = bundleMessage,
                        color = Color.White,
                        fontSize = 14,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun ToastPresenterPreview() {
    // The joined text is long enough to show wrapping inside the pill.
    ToastPresenter(
        message = "some message from error" +
            "some message from error" +
            "some message from error" +
            "some message from error",
    )
}

@Preview
@Composable
fun ToastPresenterZeroPreview() {
    // A blank message shows nothing.
    ToastPresenter(
        message = "",
    )
}

@Preview
@Composable
fun ToastPresenterSimpleTextPreview() {
    ToastPresenter(
        message = "test message",
    )
}
