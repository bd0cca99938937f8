package ru.gardador.design.extensions

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import kotlin.math.roundToInt

/**
 * State of [Carousel]. Allows to control the value, observe scrolling changes and modify the
 * carousel position through suspend scrolling functions.
 *
 * @param initial initial value for carousel
 */
@Stable
class CarouselScrollState(initial: Int) : ScrollableState {

    /**
     * current value of [Carousel]
     */
    var value: Int by mutableStateOf(initial, structuralEqualityPolicy())
        /**
         * Written only by the delta handler and the maxValue setter. Neither of them clamps the
         * initial value.
         */
        private set

    val interactionSource: InteractionSource
        get() = internalInteractionSource

    /**
     * Kept mutable for emitting interactions; interactionSource exposes it read-only.
     */
    internal val internalInteractionSource = MutableInteractionSource()

    /**
     * maximum possible value for carousel, i.e. [value] can not be greater than this [maxValue].
     * If [value] is greater than [maxValue], value will be immediately changed to [maxValue].
     */
    var maxValue: Int
        get() = _maxValueState.value
        internal set(newMax) {
            _maxValueState.value = newMax
            // Clamp at once, so a smaller maximum takes effect without waiting for a scroll.
            if (value > newMax) value = newMax
        }

    /**
     * Int.MAX_VALUE leaves value effectively unbounded above until a maximum is set.
     */
    private var _maxValueState = mutableStateOf(Int.MAX_VALUE, structuralEqualityPolicy())

    private var _length = mutableStateOf(Int.MAX_VALUE, structuralEqualityPolicy())

    var scrollableLength: Int
        get() = _length.value
        internal set(length) { _length.value = length }

    // we accumulate the value change that has fractional part during scroll calls
    // as state can store only int
    private var accumulator: Float = 0f

    private val scrollableState: ScrollableState =
        ScrollableState { delta ->
            val old = value + delta + accumulator
            // With value 10, accumulator 0.3 and delta 2.4: old is 12.7 and 3 is consumed. value
            // becomes 13 and accumulator becomes -0.3.
            val coerced = old.coerceIn(0f, maxValue.toFloat())
            val roundToInt = coerced - value
            val consumed = roundToInt.roundToInt()
            value += consumed
            // The rounding remainder carries into the next call, so small fractional deltas still
            // add up.
            accumulator = roundToInt - consumed
            if (old != coerced) roundToInt
            // when clamped, only the part up to the bounds is reported as consumed
            else delta
        }

    /**
     * Animates [value] to the given destination.
     *
     * @param value destination value of this [Carousel] that should be reached after the animation
     * @param animationSpec animation spec used for smooth scrolling
     */
    suspend fun animateScrollTo(
        value: Int,
        animationSpec: AnimationSpec<Float> = SpringSpec()
    ) {
        // The target is turned into a delta from the current value. Targets outside 0..maxValue
        // stop at the bound.
        animateScrollBy((value - this.value).toFloat(), animationSpec)
    }

    /**
     * Instantly brings the [Carousel] to a certain [value].
     *
     * Cancels the currently running scroll, if any, and suspends until the cancellation is
     * complete.
     *
     * @param value the value the Carousel should be scrolled to
     * @return the amount of scroll consumed
     *
     * @see animateScrollTo
     */
    suspend fun scrollTo(value: Int): Float {
        // Returns the consumed amount, which is smaller than requested when clamped.
        return scrollBy((value - this.value).toFloat())
    }


    override suspend fun scroll(
        scrollPriority: MutatePriority,
        block: suspend ScrollScope.() -> Unit
    ) {
        // Delegating keeps priority and cancellation handling in the wrapped state, so
        // isScrollInProgress reflects these scrolls.
        scrollableState.scroll(scrollPriority, block)
    }

    override fun dispatchRawDelta(delta: Float): Float {
        return scrollableState.dispatchRawDelta(delta)
    }

    override val isScrollInProgress: Boolean
        get() = scrollableState.isScrollInProgress

    /**
     * Only value is saved. maxValue and scrollableLength return to Int.MAX_VALUE on restore until
     * they are set again.
     */
    companion object {
        /**
         * The default [Saver] implementation for [CarouselScrollState].
         */
        val Saver: Saver<CarouselScrollState, *> = Saver(
            save = { it.value },
            restore = { CarouselScrollState(it) }
        )
    }
}
