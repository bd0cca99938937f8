package ru.gardador.design.screens.orderhistory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.gardador.api.data.api.history.OrderHistory

// Row content of the preview list: draws the order history entry at the given index.
class DrawItemOrderHistoryPreviewItemContent(
    private val items: List<Any?>,
) {
    /**
     * items[index] must be an OrderHistory; a null or any other type makes the cast throw.
     */
    @Composable
    operator fun invoke(scople: LazyItemScope, index: Int) =
        DrawItemOrderHistory(items[index] as OrderHistory)
}
