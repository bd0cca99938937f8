package ru.gardador.design.extensions

import androidx.compose.foundation.checkScrollableContainerConstraints
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Applies a layout modifier on the child so that it is scrollable but preserves its own size.
 */
internal data class ScrollingLayoutModifier(
    val scrollerState: CarouselScrollState,
    val isReversed: Boolean,
    val isVertical: Boolean,
) : LayoutModifier {
    /**
     * The main axis is left unbounded so the child can measure taller or wider than the viewport,
     * while the cross axis keeps the parent's limit.
     */
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        checkScrollableContainerConstraints(constraints, if (isVertical) Orientation.Vertical else Orientation.Horizontal)

        val childConstraints = constraints.copy(
            maxWidth = if (isVertical) constraints.maxWidth else Constraints.Infinity,
            maxHeight = if (isVertical) Constraints.Infinity else constraints.maxHeight,
        )
        val placeable = measurable.measure(childConstraints)

        // Scroller takes the max available space on the main axis
        val width = placeable.width.coerceAtMost(constraints.maxWidth)
        // The container is clamped to the parent's max. For example, a child 1500 px tall in a
        // 1000 px max gives height 1000, and the 500 px left over becomes maxScroll.
        val height = placeable.height.coerceAtMost(constraints.maxHeight)
        val scrollerSize = if (isVertical) height else width

        // But it does not change the child's cross axis size
        val heightOffset = placeable.height - height
        val widthOffset = placeable.width - width

        // The size of the scrollable content, might be zero if there is nothing to scroll
        val maxScroll = if (isVertical) heightOffset else widthOffset
        // The size of the content is the container's size plus the offset
        val scrollableLength = if (isVertical) placeable.height else placeable.width

        return layout(width, height) {
            // The state is written during placement, so maxValue and scrollableLength reflect the
            // latest layout pass.
            scrollerState.maxValue = maxScroll
            scrollerState.scrollableLength = scrollableLength

            // Remap Carousel.scrollerState scroll offset to child.scrollerState placement in pixels
            val xOffset: Int
            val yOffset: Int
            // The offset is clamped because the stored value can exceed a maxScroll that shrank
            // after the content changed.
            val coercedScrollerState = scrollerState.value.coerceIn(0, maxScroll)

            // In reverse mode, a value of 0 shows the end of the content. With maxScroll 500, a
            // value of 0 places the child at -500 and a value of 500 places it at 0.
            if (isReversed) {
                xOffset = if (isVertical) 0 else coercedScrollerState - maxScroll
                yOffset = if (isVertical) coercedScrollerState - maxScroll else 0
            } else {
                xOffset = if (isVertical) 0 else -coercedScrollerState
                yOffset = if (isVertical) -coercedScrollerState else 0
            }
            // The relative placement mirrors the x offset in right-to-left layouts.
            placeable.placeRelativeWithLayer(xOffset, yOffset)
        }
    }

    /**
     * Intrinsics are passed through unchanged, so scrolling never alters the child's reported
     * sizes.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int = measurable.minIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int = measurable.minIntrinsicHeight(width)

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int = measurable.maxIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int = measurable.maxIntrinsicHeight(width)
}
