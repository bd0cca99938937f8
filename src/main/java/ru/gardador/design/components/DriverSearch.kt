/*
 * Draws an endlessly repeating pulse of three white circles centred in the space it is given. One
 * infinite transition drives six float animations, an alpha and a scale for each circle. Each pair
 * shares the same duration, easing and start offset, so a circle fades out exactly as it grows.
 * Only the start offsets differ, which keeps the circles staggered for as long as the transition
 * runs. The three circle boxes read these values on every frame and are stacked in one centred
 * Box.
 */
package ru.gardador.design.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import kotlin.math.roundToInt

/**
 * Три расходящихся круга, каждый следующий стартует с задержкой.
 * */
@Composable
fun DriverSearch(
    animationDuration: Int = 2000,
    sleepBetweenAnimation: Int = 750,
) {
    // A single transition owns all six animations, so they run together while this composable
    // stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // During its initial delay the value holds at initialValue, so the first circle sits at scale
    // 0 (not visible) with full alpha. With the defaults it starts at 750 ms, then restarts every
    // 2000 ms from alpha 1.
    val alphaFirst by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = sleepBetweenAnimation
            )
        ),
        label = ""
    )

    // Grows from nothing to twice the base size. It must keep the same spec as alphaFirst, or the
    // circle would fade at a different point of its growth.
    val scaleFirst by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = sleepBetweenAnimation
            )
        ),
        label = ""
    )

    // The offset is sleepBetweenAnimation times 1.5, rounded. With 750 that is 1125 ms, 375 ms
    // after the first circle. The gap persists because every animation repeats with the same 2000
    // ms period.
    val alphaSecond by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = (sleepBetweenAnimation * 1.5).roundToInt()
            )
        ),
        label = ""
    )

    val scaleSecond by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = (sleepBetweenAnimation * 1.5).roundToInt()
            )
        ),
        label = ""
    )

    // 2 * 750 = 1500 ms, another 375 ms later. With the defaults, the three starts are evenly
    // spaced by half of sleepBetweenAnimation.
    val alphaThird by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = 2 * sleepBetweenAnimation,
            )
        ),
        label = ""
    )

    val scaleThird by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = animationDuration,
                easing = AccelerateDecelerateEasing()
            ),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(
                offsetMillis = 2 * sleepBetweenAnimation,
            )
        ),
        label = ""
    )

    // Fills the parent and centres its children, so all three circles share one centre and
    // overlap.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Scale only transforms drawing, so the layout size stays a square 40% of the parent
        // width. At scale 2 the circle is drawn across 80% of that width.
        Box(
            modifier = Modifier
                .scale(scaleFirst)
                .fillMaxWidth(0.4F)
                .aspectRatio(1f)
                .background(color = Color.White.copy(alpha = alphaFirst), shape = CircleShape)
        )
        Box(
            modifier = Modifier
                .scale(scaleSecond)
                .fillMaxWidth(0.4F)
                .aspectRatio(1f)
                .background(color = Color.White.copy(alpha = alphaSecond), shape = CircleShape)
        )
        // Declared last, so the latest-starting circle is drawn over the other two.
        Box(
            modifier = Modifier
                .scale(scaleThird)
                .fillMaxWidth(0.4F)
                .aspectRatio(1f)
                .background(color = Color.White.copy(alpha = alphaThird), shape = CircleShape)
        )
    }
}
