/*
 * Pairs aggregator data with an item's measured size and root position; the empty constructor uses
 * the default of each.
 */
package ru.gardador.design.data

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import ru.gardador.api.data.api.aggregator.AggregatorData

data class AggregatorHintData(
    val aggregatorData: AggregatorData,
    val position: ItemGlobalScreenData,
){

     constructor(): this(
         AggregatorData.DEFAULT,
          ItemGlobalScreenData.Zero)

    /**
     * True when either the size or the position is zero, so an item placed at the root origin also
     * counts as zero.
     */
    fun sizeIsZero(): Boolean {
        if(position.size == IntSize.Zero) return true
        if(position.position == Offset.Zero) return true
        return false
    }
    fun sizeNoZero(): Boolean = !sizeIsZero()
}
