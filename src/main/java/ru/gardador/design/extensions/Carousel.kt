package ru.gardador.design.extensions

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush

/**
 * A scroll bar for the list of [state]: the thumb is as long as the share of the items that is
 * visible and moves with the first visible item. Nothing but the track is drawn while every item fits.
 */
@Composable
fun Carousel(
    state: LazyListState,
    modifier: Modifier = Modifier,
    colors: CarouselColors = CarouselDefaults.colors(),
) {
    Canvas(modifier) {
        val scrolling = state.isScrollInProgress
        val radius = CornerRadius(size.width / 2, size.width / 2)
        drawRoundRect(colors.backgroundBrush(scrolling), cornerRadius = radius)
        val total = state.layoutInfo.totalItemsCount
        val visible = state.layoutInfo.visibleItemsInfo.size
        if (visible >= total) return@Canvas
        val thumbHeight = size.height * visible / total
        val top = (size.height - thumbHeight) * (state.firstVisibleItemIndex.toFloat() / (total - visible)).coerceAtMost(1f)
        drawRoundRect(
            colors.thumbBrush(scrolling),
            topLeft = Offset(0f, top),
            size = Size(size.width, thumbHeight),
            cornerRadius = radius
        )
    }
}

internal class DefaultCarousalColors(
    private val thumbBrush: Brush,
    private val activeThumbBrush: Brush,
    private val backgroundBrush: Brush,
    private val activeBackgroundBrush: Brush,
) : CarouselColors {
    override fun thumbBrush(isScrollInProgress: Boolean) = if (isScrollInProgress) activeThumbBrush else thumbBrush

    override fun backgroundBrush(isScrollInProgress: Boolean) =
        if (isScrollInProgress) activeBackgroundBrush else backgroundBrush
}
