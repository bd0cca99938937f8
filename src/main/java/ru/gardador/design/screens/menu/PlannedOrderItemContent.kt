/*
 * Draws one row of a lazy planned-order list by taking the order at the given index and pairing it
 * with a click action that opens its details.
 */
package ru.gardador.design.screens.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.gardador.api.data.api.order.preorder.PreOrder
import ru.gardador.design.screens.orderhistory.DrawPlannedOrder

public class PlannedOrderItemContent(private val items: List<PreOrder>) {
    @Composable
    public operator fun LazyItemScope.invoke(index: Int): Unit {
        val order = items[index]
        DrawPlannedOrder(order, PlannedOrderInfoAction(order))
    }
}
