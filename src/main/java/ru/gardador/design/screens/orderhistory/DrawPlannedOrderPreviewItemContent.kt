package ru.gardador.design.screens.orderhistory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.gardador.api.data.api.order.preorder.PreOrder

// Row content of the preview list: draws the planned order at the given index with a no-op click.
class DrawPlannedOrderPreviewItemContent(
    private val items: List<Any>,
) {
    /**
     * items[index] must be a PreOrder, or the cast throws; each row shares one handler that does
     * nothing.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) =
        DrawPlannedOrder(
            preOrder = items[index] as PreOrder,
            onClick = DrawPlannedOrderPreviewEmptyAction
        )
}
