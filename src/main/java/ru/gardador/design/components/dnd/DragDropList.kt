/*
 * Reorders a LazyColumn by long-press dragging. Pointer input tracks which row is dragged and how
 * far the finger has moved. Each crossing into a neighbour's span goes to onMove, and the offset
 * is adjusted so the row stays under the finger. dragged then takes the target index, which points
 * at the moved row only if onMove reorders items, for example with the move extension. Drag state
 * lives in two remembered values, both reset when a gesture ends or is cancelled.
 */
package ru.gardador.design.components.dnd

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex

/**
 * A list whose rows are reordered by a long press and a drag: each time the dragged row passes the
 * middle of a neighbour, [onMove] gets (from, to). Rows before [firstDraggableIndex] stay in place.
 */
@Composable
fun <T> DragDropList(
    items: List<T>,
    onMove: (Int, Int) -> Unit,
    modifier: Modifier = Modifier,
    firstDraggableIndex: Int = 0,
    itemContent: @Composable (Int, T) -> Unit,
) {
    val listState = rememberLazyListState()
    // The row under the finger, or null when no drag is going on or the press fell on a fixed row
    // or on no row.
    var dragged by remember { mutableStateOf<Int?>(null) }
    // Pixels the finger has moved since the row last changed place; they are drawn as the row's
    // vertical translation.
    var offset by remember { mutableFloatStateOf(0f) }
    // pointerInput(Unit) keeps its first block, so callbacks and bounds are read through updated
    // state to see new values without restarting detection.
    val move by rememberUpdatedState(onMove)
    val first by rememberUpdatedState(firstDraggableIndex)
    LazyColumn(
        modifier = modifier.pointerInput(Unit) {
            detectDragGesturesAfterLongPress(
                onDragStart = { start ->
                    dragged = listState.layoutInfo.visibleItemsInfo
                        .firstOrNull { start.y.toInt() in it.offset until it.offset + it.size }
                        ?.index?.takeIf { it >= first }
                },
                onDrag = { change, amount ->
                    val from = dragged ?: return@detectDragGesturesAfterLongPress
                    change.consume()
                    offset += amount.y
                    val visible = listState.layoutInfo.visibleItemsInfo
                    val row = visible.firstOrNull { it.index == from } ?: return@detectDragGesturesAfterLongPress
                    val middle = (row.offset + offset + row.size / 2).toInt()
                    val target = visible.firstOrNull {
                        // Example: a row at offset 100 of size 60 dragged 40 has its middle at
                        // 170. A target spanning 160 to 220 is hit, and the offset becomes 40 +
                        // 100 - 160 = -20, which draws the row at 140 from its new place 160, just
                        // where it was.
                        it.index != from && it.index >= first && middle in it.offset until it.offset + it.size
                    } ?: return@detectDragGesturesAfterLongPress
                    move(from, target.index)
                    // the row now stands where the target stood: keep it under the finger
                    offset += row.offset - target.offset
                    dragged = target.index
                },
                onDragEnd = { dragged = null; offset = 0f },
                onDragCancel = { dragged = null; offset = 0f },
            )
        },
        state = listState,
    ) {
        // Rows are matched by position, so the translated row is whichever index equals dragged.
        itemsIndexed(items) { index, item ->
            val isDragged = index == dragged
            // zIndex lifts the dragged row so it is drawn over the neighbours it slides across.
            Box(
                Modifier
                    .zIndex(if (isDragged) 1f else 0f)
                    .graphicsLayer { translationY = if (isDragged) offset else 0f }
            ) {
                itemContent(index, item)
            }
        }
    }
}

/** Moves the element at [from] to [to], shifting those between. */
fun <T> MutableList<T>.move(from: Int, to: Int) {
    // Equal indices return at once. Otherwise removing, then inserting at to, puts the element
    // there: [a, b, c].move(0, 2) gives [b, c, a].
    if (from == to) return
    add(to, removeAt(from))
}
