package ru.gardador.design.components

import androidx.compose.animation.core.Easing
import kotlin.math.cos

/**
 * Accelerating in the middle of the easing, decelerating on both sides
 */
internal class AccelerateDecelerateEasing : Easing {
    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1 along a cosine curve.
     */
    override fun transform(fraction: Float): Float {
        return ((cos((fraction + 1) * Math.PI) / 2.0f) + 0.5f).toFloat()
    }
}
