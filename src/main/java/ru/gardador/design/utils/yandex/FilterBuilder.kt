package ru.gardador.design.utils.yandex

import com.yandex.mapkit.search.FilterCollection

/** Выборка поля с параметрами */
class FilterBuilder {
    private val booleanFilters = emptyList<String>().toMutableList()
    private val enumFilters = mapOf<String, List<String>>().toMutableMap()
    private val rangeFilter = mapOf<String, FilterCollection.NumberRange>().toMutableMap()
    private val dateFilter = mapOf<String, FilterCollection.DateRange>().toMutableMap()



    /**
     * @param kind значение фильтра "kind"
     * @return настраиваймый объект
     * */
    fun setFilterKind(kind: String): FilterBuilder {
        // Each call appends, so setting the same kind twice stores it twice.
        var combinedList = enumFilters["kind"] ?: emptyList()

        // A new list is stored under "kind" each time rather than extending the previous one in
        // place.
        combinedList = combinedList.toMutableList().apply {
            add(kind)
        }.toList()
        enumFilters["kind"] = combinedList


             val filter = FilterCollection.NumberRange()

        return this
    }


    /**
     * With no setFilterKind call, all four collections are passed empty.
     */
    fun build() = FilterCollection(
        booleanFilters, enumFilters, rangeFilter, dateFilter
    )
}
