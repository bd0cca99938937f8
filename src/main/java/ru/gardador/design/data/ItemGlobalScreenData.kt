/*
 * Records a layout's size and its position in the root. The values come from LayoutCoordinates at
 * construction, or later through populate, which overwrites both fields in place.
 */
package ru.gardador.design.data

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize
import ru.gardador.api.interfaces.IPopulable

data class ItemGlobalScreenData private constructor(
    var size: IntSize,
    var position: Offset,
) : IPopulable<LayoutCoordinates> {

    constructor(coordinates: LayoutCoordinates) : this(
        coordinates.size,
        coordinates.positionInRoot()
    )

    override fun populate(anotherData: LayoutCoordinates) {
        size = anotherData.size
        position = anotherData.positionInRoot()
    }

    companion object{
        /**
         * A single shared instance, which AggregatorHintData's empty constructor uses as its
         * position.
         */
        @JvmStatic
        val Zero = ItemGlobalScreenData(IntSize.Zero, Offset.Zero)
    }
}
