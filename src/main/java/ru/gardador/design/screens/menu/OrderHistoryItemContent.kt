/*
 * Draws one row of a lazy order-history list by taking the order at the given index and pairing it
 * with a click action that opens its full info.
 */
package ru.gardador.design.screens.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.gardador.api.data.api.history.OrderHistory
import ru.gardador.design.screens.orderhistory.DrawItemOrderHistory

public class OrderHistoryItemContent(private val items: List<OrderHistory>) {
    @Composable
    public operator fun LazyItemScope.invoke(index: Int): Unit {
        // The index must be in range for items, or this throws.
        val history = items[index]
        DrawItemOrderHistory(history, OrderHistoryInfoAction(history))
    }
}
