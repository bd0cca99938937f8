package ru.gardador.design.extensions

import androidx.compose.ui.graphics.Brush

/**
 * Represents the background, thumb, active background, and active thumb colors used inside a
 * [Carousel].
 */
interface CarouselColors {
    /** Represents the thumb color for a carousel, depending on whether it is being scrolled. */
    fun thumbBrush(isScrollInProgress: Boolean): Brush

    /** Represents the background color for the carousel. */
    fun backgroundBrush(isScrollInProgress: Boolean): Brush
}
