package ru.gardador.design.extensions

import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import ru.gardador.design.theme.COLOR_GRAY_3

/**
 * Contains the default values used for [CarouselColors].
 */
@Stable
object CarouselDefaults {

    /**
     * Creates a [CarouselColors] that represents the default colors used in an
     * [Carousel].
     *
     * @param thumbBrush the brush used for the carousel's thumb.
     * @param activeThumbBrush the brush used for the carousel's thumb while it's being scrolled.
     * @param backgroundBrush the brush used for the carousel's background.
     * @param activeBackgroundBrush the brush used for the carousel's background while it's being
     *  scrolled.
     */
    @Composable
    fun colors(
        thumbBrush: Brush,
        activeThumbBrush: Brush = thumbBrush,
        backgroundBrush: Brush,
        activeBackgroundBrush: Brush = backgroundBrush
    ): CarouselColors = DefaultCarousalColors(
        thumbBrush,
        activeThumbBrush,
        backgroundBrush,
        activeBackgroundBrush
    )

    /**
     * Creates a [CarouselColors] that represents the default solid colors used in an
     * [Carousel].
     *
     * @param thumbColor the color used for the carousel's thumb.
     * @param activeThumbColor the color used for the carousel's thumb while it's being scrolled.
     * @param backgroundColor the color used for the carousel's background.
     * @param activeBackgroundColor the color used for the carousel's background while it's being
     *  scrolled.
     */
    @Composable
    fun colors(
        thumbColor: Color = COLOR_GRAY_3,
        activeThumbColor: Color = thumbColor,
        backgroundColor: Color = contentColorFor(thumbColor).copy(alpha = BgAlpha),
        activeBackgroundColor: Color = backgroundColor
    ): CarouselColors = DefaultCarousalColors(
        SolidColor(thumbColor),
        SolidColor(activeThumbColor),
        SolidColor(backgroundColor),
        SolidColor(activeBackgroundColor)
    )

    /**
     * The default background is the content color paired with thumbColor, kept at a quarter of its
     * opacity. In both overloads the active brushes default to the idle ones. Unless they are
     * passed, the carousel looks the same while scrolling.
     */
    private const val BgAlpha = 0.25f
}
