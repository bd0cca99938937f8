/*
 * Declares a fluent setup for MapKit search options: each setter returns SearchOptionsBuilder so
 * calls can be chained, and build() ends the chain with a SearchOptions.
 */
package ru.gardador.design.utils.yandex

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.FilterCollection
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.SearchType
import ru.gardador.api.data.GeoPoint

interface Builder {
    /**
     * The Int is a bit mask of SearchType values that can be combined with or, such as GEO or BIZ.
     */
    fun setSearchType(searchType: Int): SearchOptionsBuilder
    fun setUserPosition(point: Point): SearchOptionsBuilder
    fun setUserPosition(point: GeoPoint): SearchOptionsBuilder
    fun setGeometry(geometry: Boolean): SearchOptionsBuilder
    fun setRequestPageSize(pageSize: Int): SearchOptionsBuilder
    fun setOrigin(origin: String): SearchOptionsBuilder
    fun setSearchType(searchType: SearchType): SearchOptionsBuilder
    /**
     * Passing true turns spelling correction off.
     */
    fun setSpellingCorrection(disabled: Boolean): SearchOptionsBuilder
    fun setFilters(filters: FilterCollection): SearchOptionsBuilder
    fun build(): SearchOptions
}
