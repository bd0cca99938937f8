/*
 * Stand-in for compose-ratingbar (io.github.a914-gowtham:compose-ratingbar, which no registry here serves),
 * with only what the order rating screen uses: a row of five stars, the first `value` of them in the active
 * colour, and a tap on a star reports its number (1 to 5) as the new rating.
 */
package com.gowtham.ratingbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/** How stars are drawn: HighLighted fills the active stars with the active colour, the rest with the inactive one. */
sealed class RatingBarStyle {
    object HighLighted : RatingBarStyle()
}

class RatingBarConfig {
    internal var starSize: Dp = 26.dp
    internal var activeStarColor: Color = Color(0xFFFFC107)
    internal var inactiveStarColor: Color = Color(0xFFE0E0E0)
    internal var starStyle: RatingBarStyle = RatingBarStyle.HighLighted
    internal val numStars = 5
    internal val starPadding: Dp = 2.dp

    fun size(size: Dp) = apply { starSize = size }
    fun activeColor(color: Color) = apply { activeStarColor = color }
    fun inactiveColor(color: Color) = apply { inactiveStarColor = color }
    fun style(style: RatingBarStyle) = apply { starStyle = style }
}

/** onValueChange and then onRatingChanged get the number of the star tapped. */
@Composable
fun RatingBar(
    value: Float,
    modifier: Modifier = Modifier,
    config: RatingBarConfig = RatingBarConfig(),
    onValueChange: (Float) -> Unit,
    onRatingChanged: (Float) -> Unit
) {
    Row(modifier) {
        for (star in 1..config.numStars) {
            val color = if (star <= value) config.activeStarColor else config.inactiveStarColor
            Canvas(
                Modifier
                    .padding(config.starPadding)
                    .size(config.starSize)
                    .clickable {
                        onValueChange(star.toFloat())
                        onRatingChanged(star.toFloat())
                    }
            ) {
                val center = Offset(size.width / 2, size.height / 2)
                val outer = size.minDimension / 2
                val inner = outer * 0.382f
                val path = Path()
                for (corner in 0 until 10) {
                    val radius = if (corner % 2 == 0) outer else inner
                    val angle = Math.toRadians(-90.0 + corner * 36.0)
                    val x = center.x + radius * cos(angle).toFloat()
                    val y = center.y + radius * sin(angle).toFloat()
                    if (corner == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
                drawPath(path, color)
            }
        }
    }
}
