/*
 * Draws a horizontal loading indicator: a pill-shaped bar with a light-to-dark blue gradient
 * slides left to right across a light blue card, then starts again from the left. An infinite
 * transition drives one float, which is used directly as the bar's x offset in dp, so the card
 * width sets both the bar size and the distance it travels. A preview shows the indicator with its
 * outline turned on.
 */
package ru.gardador.design.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GradientLoadingAnimation(
    modifier: Modifier = Modifier,
    width: Dp,
    height: Dp = 10.dp,
    animationDuration: Int = 1500,
    showRectangleArea: Boolean = false,
){
    val infiniteTransition = rememberInfiniteTransition(label = "Infinite loop")
    // The gradient travels 20% beyond the width on each side so it fully leaves the card
    val extraWidth = 0.2f * width.value
    // For a width of 200 dp, extraWidth is 40, so the bar runs from -240 to +240: a 480 dp trip in
    // animationDuration ms (1500 by default). At -240 its right edge sits 40 dp left of the card.
    val lastStartedX = -(width.value + extraWidth)
    val lastFinishedX = +(width.value + extraWidth)
    // Restart makes each cycle jump back to lastStartedX instead of reversing, so the bar only
    // ever moves rightward.
    val state = infiniteTransition.animateFloat(
        initialValue = lastStartedX,
        targetValue = lastFinishedX,
        animationSpec = infiniteRepeatable(
            tween(animationDuration),
            repeatMode = RepeatMode.Restart
        ), label = "main animation loading"
    )
    val colorGradientStart = Color(0xFFE8F7FF)
    val colorGradientEnd = Color(0xFF4DADF7)
    // With no start or end given, the gradient spans whatever it paints, running from light at the
    // bar's left edge to dark at its right.
    val brush = Brush.horizontalGradient(
        listOf(
            colorGradientStart,
            colorGradientEnd
        )
    )
    Card(
        modifier = modifier
            .width(width)
            .height(height),
        backgroundColor = Color(0xFFE8F7FF),
        contentColor = Color.White,
        elevation = 0.dp,
    ) {
        Box(
            modifier = Modifier,
        ) {
            // This outer box carries the moving offset, while the inner box only paints, so the
            // shape and gradient stay fixed to the bar.
            Box(
                modifier = Modifier
                    .width(width)
                    .offset(state.value.dp, 0.dp)
                    .height(height)
            ) {
                Box(
                    modifier = Modifier
                        .width(width)
                        .height(height)
                        .background(brush, CircleShape)
                )
            }
            // Drawn after the bar, so this red outline of the card's bounds sits on top of it.
            if (showRectangleArea){
                Box(
                    modifier = Modifier
                        .width(width)
                        .height(height)
                        .border(1.dp, Color.Red)
                )
            }


        }
    }
}

@Preview
@Composable
fun GradientLoadingAnimationPreview() {
    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        ElevatedCard(
            content = {
                GradientLoadingAnimation(
                    width = 200.dp,
                    showRectangleArea = true
                )
            }, modifier = Modifier.size(100.dp,150.dp)
        )
    }
}
