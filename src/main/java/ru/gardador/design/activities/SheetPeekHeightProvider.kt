/*
 * Gives the sheet peek height on each call: ORDER_INFO_PEEK_HEIGHT while canShowOrderInfo is true,
 * otherwise a 1 dp sliver.
 */
package ru.gardador.design.activities

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ru.gardador.design.screens.order.ORDER_INFO_PEEK_HEIGHT

internal class SheetPeekHeightProvider(
    private val canShowOrderInfo: State<Boolean>,
) : () -> Dp {

    override operator fun invoke(): Dp = if (canShowOrderInfo.value) {
        ORDER_INFO_PEEK_HEIGHT
    } else {
        1.dp
    }
}
