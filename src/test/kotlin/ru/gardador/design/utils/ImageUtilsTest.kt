/*
 * Checks that ImageUtils.sortItems returns both child-class prices, in the order given, instead of
 * dropping classes it does not rank.
 */
package ru.gardador.design.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.gardador.api.data.api.PriceData

class ImageUtilsTest {

    @Test
    fun pricesOfClassesOutsideTheSortOrderAreKept() {
        val prices = listOf(PriceData(ImageUtils.CLASS_CHILD_1), PriceData(ImageUtils.CLASS_CHILD_2))
        assertEquals(listOf(ImageUtils.CLASS_CHILD_1, ImageUtils.CLASS_CHILD_2), ImageUtils.sortItems(prices).map { it.classAuto })
    }
}
