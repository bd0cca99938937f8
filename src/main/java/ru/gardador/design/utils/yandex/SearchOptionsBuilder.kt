package ru.gardador.design.utils.yandex

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.FilterCollection
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.SearchType
import ru.gardador.api.data.GeoPoint
import ru.gardador.design.toPoint

class SearchOptionsBuilder : Builder {

    /**
     * Bit mask: GEO and BIZ values are combined with or, so both kinds of result are requested.
     */
    private var searchType: Int =
        SearchType.GEO.value or SearchType.BIZ.value // Искать и организации, и геообъекты.

    /**
     * Stays null unless a position is set, and build() passes that null on.
     */
    private var userPosition: Point? = null // Установить местоположение пользователя.
    private var geometry: Boolean = false // Получать геометрию найденных объектов.
    private var pageSize: Int = 10 // количество сущностей, запрашиваемых с сервера за один приём.
    private var origin: String? = null // Параметр origin запроса.
    private var disableSpellingCorrection: Boolean =
        false // Отключает опцию исправления опечаток.

    private var filters: FilterCollection? = null

    /**
     * Overwrites the mask instead of adding to it; combine several SearchType values with or
     * before passing them.
     */
    override fun setSearchType(searchType: Int) = apply {
        this.searchType = searchType
    }

    override fun setUserPosition(point: Point) = apply {
        this.userPosition = point
    }

    // GeoPoint переводится в Point карты
    override fun setUserPosition(point: GeoPoint) = setUserPosition(point.toPoint())

    override fun setGeometry(geometry: Boolean) = apply {
        this.geometry = geometry
    }

    override fun setRequestPageSize(pageSize: Int) = apply {
        this.pageSize = pageSize
    }

    override fun setOrigin(origin: String) = apply {
        this.origin = origin
    }

    /**
     * @param searchType Тип поиска
     * @return настраиваймый объект
     * */
    override fun setSearchType(searchType: SearchType) =
        setSearchType(searchType.value)

    /**
     * Отключает опцию исправления опечаток.
     * @param disabled - true, чтобы отключить
     */
    override fun setSpellingCorrection(disabled: Boolean) = apply {
        // true turns correction off; the default false leaves it on.
        disableSpellingCorrection = disabled
    }

    override fun setFilters(filters: FilterCollection) = apply {
        this.filters = filters
    }

    /**
     * @return - SearchOptions(настроечный объект), установленными параметрами
     * */
    override fun build() = SearchOptions(
        searchType,
        pageSize, userPosition, origin, geometry, disableSpellingCorrection, filters
    )

}
