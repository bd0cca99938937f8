package ru.gardador.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.filter

/**
 * A wheel of [itemCount] rows of [itemHeight], [visibleItemsCount] of them visible. The row in the
 * middle is the selected one: when a scroll stops, the wheel settles on the nearest row and
 * [selectionListener] gets its index.
 */
@Composable
fun VerticalWheelPicker(
    modifier: Modifier = Modifier,
    itemCount: Int,
    listState: LazyListState = rememberLazyListState(),
    itemHeight: Dp,
    visibleItemsCount: Int = 3,
    selectionListener: (Int) -> Unit,
    itemContentProvider: @Composable (Int) -> Unit,
) {
    val listener by rememberUpdatedState(selectionListener)
    LaunchedEffect(listState, itemCount) {
        snapshotFlow { listState.isScrollInProgress }.filter { !it }.collect {
            if (itemCount == 0) return@collect
            val offset = listState.firstVisibleItemScrollOffset
            val rowSize = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
            val index = (listState.firstVisibleItemIndex + if (offset * 2 > rowSize) 1 else 0).coerceAtMost(itemCount - 1)
            // Settling is a scroll too, but its stop is not collected again: the listener hears of the row here,
            // whether the wheel stopped on it or was settled onto it.
            if (offset != 0) listState.animateScrollToItem(index)
            listener(index)
        }
    }
    LazyColumn(
        modifier = modifier.height(itemHeight * visibleItemsCount),
        state = listState,
        contentPadding = PaddingValues(vertical = itemHeight * (visibleItemsCount / 2)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        items(itemCount) { index ->
            Box(Modifier.height(itemHeight), contentAlignment = Alignment.Center) {
                itemContentProvider(index)
            }
        }
    }
}
