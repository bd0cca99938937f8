/*
 * Composable that shows OrderProgressInfo for the current order only while canShowOrderInfo is
 * true, and renders nothing otherwise. The State values are read inside, so changes to them
 * recompose this content.
 */
package ru.gardador.design.activities

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.screens.order.OrderProgressInfo

@Composable
fun ColumnScope.OrderInfoColumnContent(
    canShowOrderInfo: State<Boolean>,
    orderInfo: State<OrderFullInfo>
) {
    if (canShowOrderInfo.value) {
        val info = orderInfo.value
        OrderProgressInfo(info)
    }
}
