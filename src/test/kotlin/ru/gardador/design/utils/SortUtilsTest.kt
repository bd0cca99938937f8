/*
 * Checks SortUtils.sortItems on address suggestions. An address equal to the query goes first even
 * at 20 000 against 500 and 900. Equal addresses go in ascending distance. A trailing space in the
 * query leaves the order unchanged.
 */
package ru.gardador.design.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.gardador.api.data.GeoPoint
import ru.gardador.design.data.AddressSearchDataExt

class SortUtilsTest {

    /**
     * The city, GeoPoint() and the empty last argument are the same for every item, so only text
     * and distance set the order.
     */
    private fun address(text: String, distance: Double) = AddressSearchDataExt(text, "Москва", GeoPoint(), distance, "")

    @Test
    fun anAddressMatchingTheQueryComesBeforeNearerOnes() {
        val sorted = SortUtils.getInstance().sortItems(
            "Ленина 5",
            listOf(address("Мира 10", 500.0), address("Ленина 5", 20_000.0), address("Садовая 1", 900.0))
        )
        assertEquals("Ленина 5", sorted.first().address)
    }

    @Test
    fun equalMatchesGoNearestFirst() {
        val sorted = SortUtils.getInstance().sortItems(
            "Мира",
            listOf(address("Мира 10", 3_000.0), address("Мира 10", 1_000.0), address("Мира 10", 2_000.0))
        )
        assertEquals(listOf(1_000.0, 2_000.0, 3_000.0), sorted.map { it.distance })
    }

    @Test
    fun aTrailingSpaceInTheQueryDoesNotChangeTheOrder() {
        val items = listOf(address("Мира 10", 500.0), address("Ленина 5", 20_000.0))
        assertEquals(
            SortUtils.getInstance().sortItems("Ленина 5", items).map { it.address },
            SortUtils.getInstance().sortItems("Ленина 5 ", items).map { it.address }
        )
    }
}
