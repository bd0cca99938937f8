/*
 * Turns a free-text address query into a list of address results near a map point, using Yandex
 * MapKit online search. A query first goes to a suggest request limited to a box around the point,
 * and the suggest items are converted into results by `observe`. The same query is then sent as a
 * full search, and its business objects are merged with those suggest results. Both passes share
 * the same city and street parsing, entrance filtering, duplicate removal and sorting, and the
 * caller's callback fires once per query.
 */
package ru.gardador.design.utils.yandex

import android.util.Log
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.BusinessObjectMetadata
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.search.SuggestItem
import com.yandex.mapkit.search.SuggestOptions
import com.yandex.mapkit.search.SuggestSession
import com.yandex.runtime.Error
import java.util.Locale
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.components.runOnUiThread
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.toGeoPoint
import ru.gardador.design.toPoint
import ru.gardador.design.utils.SortUtils

/**
 * Has a private constructor, so the single instance comes from `getInstance`; the search manager,
 * suggest session and current search session belong to that instance and are shared by every call.
 */
class YandexIosSearch private constructor() : YandexUtils {

    /**
     * Created lazily on first use, so MapKit does not have to be ready when the singleton is
     * built.
     */
    private val manager: SearchManager by lazy {
        SearchFactory.getInstance().createSearchManager(SearchManagerType.ONLINE)
    }

    private val searchOptions = SuggestOptions()
    /**
     * One suggest session is reused for all queries, and `search` resets it before each new
     * request.
     */
    private val suggestSession: SuggestSession by lazy {
        manager.createSuggestSession()
    }
    /**
     * Holds the latest full search session, so a reference to it stays alive until its listener
     * answers.
     */
    private var searchSession: Session? = null

    /**
     * Half-width of the suggest box in degrees, added to and subtracted from both latitude and
     * longitude of the center.
     */
    private val boxSize = 0.2
    private val sortUtils = SortUtils.getInstance()

    /**
     * Converts the app's point type to a MapKit point and passes it to the overload below.
     */
    override fun search(
        text: String,
        mapPoint: GeoPoint,
        onAddressesLoaded: (List<AddressSearchDataExt>) -> Unit
    ) = search(text, mapPoint.toPoint(), onAddressesLoaded)

    override fun decode(point: GeoPoint, onAddressesLoaded: (AddressData?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun search(
        query: String,
        center: Point,
        onAddressesLoaded: (List<AddressSearchDataExt>) -> Unit
    ) {
        // The suggest session is always used from the UI thread; the listeners below and
        // `searchAfterSuggest` are started from its callbacks.
        runOnUiThread {
            suggestSession.reset()
            // For a center of (55.75, 37.62), the box runs from (55.55, 37.42) to (55.95, 37.82).
            val boundingBox =
                BoundingBox(
                    Point(center.latitude - boxSize, center.longitude - boxSize),
                    Point(center.latitude + boxSize, center.longitude + boxSize)
                )
            suggestSession.suggest(
                query,
                boundingBox,
                searchOptions,
                object : SuggestSession.SuggestListener {
                    override fun onResponse(list: MutableList<SuggestItem>) {
                        // Suggest items are parsed first, and the list is then handed to the full
                        // search, so the caller receives the merged list rather than the
                        // suggestions alone.
                        val res = observe(list, currentPoint = center.toGeoPoint(), query = query)
                        searchAfterSuggest(res, query, center) {
                            onAddressesLoaded(it)
                        }
                    }

                    // A failed suggest request ends the query with an empty list, and no full
                    // search is started.
                    override fun onError(error: Error) {
                        onAddressesLoaded(listOf())
                    }
                })
        }
    }

    /**
     * Converts suggest items into address items.
     */
    internal fun observe(
        list: MutableList<SuggestItem>,
        currentPoint: GeoPoint,
        query: String
    ): List<AddressSearchDataExt> {
        if (list.isEmpty()) return listOf()
        val result = ArrayList<AddressSearchDataExt>()
        var position = 0
        // `position` grows only for items that get past the skips above the city check, so it
        // counts the items that were actually parsed, including those dropped for a blank city.
        for (item in list) {
            if (item.center == null) {
                continue
            }
            // The title falls back from display text to title to subtitle, and an item whose title
            // is still blank is skipped.
            var title = item.displayText ?: ""
            if (title.isBlank()) {
                title = item.title.text
            }
            if (title.isBlank() && item.subtitle != null) {
                title = item.subtitle!!.text
            }
            if (title.isBlank()) {
                continue
            }
            var city = ""
            var street = ""
            // A subtitle containing "·" is kept whole as the street, and the city is the first
            // comma token after the first "·"; "Cafe · Moscow, Lenina 5" gives city "Moscow".
            if (item.subtitle?.text?.contains("·") == true) {
                street = item.subtitle?.text ?: ""
                if (street == item.title.text) {
                    street = ""
                }
                val items = item.subtitle?.text?.split("·") ?: listOf()
                if (items.isNotEmpty()) {
                    if (!items[1].isBlank()) {
                        val tt = items[1].split(",")
                        if (tt.isNotEmpty()) {
                            city = tt[0].trim()
                        }
                    }
                }
            } else {
                // Without "·", the title is read as comma-separated parts, with the city in the
                // second part (not trimmed, so it keeps a leading space).
                val tokens = title.split(",")
                city = if (tokens.size > 1) tokens[1] else ""
                // With four or more parts, the street joins the parts from the third one on and
                // skips any part equal to the item title; "Cafe, Moscow, Lenina, 5" gives "Lenina,
                // 5". With fewer parts, the trimmed subtitle is used.
                street = if (tokens.size > 3) {
                    var tit = ""
                    var ttt = true
                    tokens.forEachIndexed { index, s ->
                        var addr = s.trim()
                        if ((index > 1) && (item.title.text != addr) && (addr != "")) {
                            if (!ttt) {
                                addr = ", $addr"
                            }
                            tit += addr
                            ttt = false
                        }
                    }
                    tit.trim()
                } else {
                    (item.subtitle?.text?.trim() ?: "")
                }
                // If the street equals the item title, the second part is tried instead, and it is
                // also blanked when it equals the title.
                if (street == item.title.text) {
                    street = if (tokens.size > 3) {
                        val tit = tokens[1].trim()
                        if (tit == item.title.text) {
                            ""
                        } else {
                            tit
                        }
                    } else {
                        ""
                    }
                }
                // Removes every occurrence of the item title from the street, then drops one
                // trailing comma left over from that removal.
                street = street.replace(item.title.text, "")
                if (street.isNotEmpty() && street.last() == ',') {
                    street = street.substring(0, street.lastIndex)
                }
            }

            // An item with no center gets a distance of 0.0, although items without a center were
            // already skipped above.
            val distance = item.center?.let { YandexUtilsFactory.distanceD(it, currentPoint.toPoint()) } ?: 0.0
            // A blank city is filled with the user's saved city when the item is within 50000 of
            // the center, as returned by `distanceD`.
            if (city.isBlank() && distance <= 50000) {
                city = ApiVariables.userAddress.cityName
            }

            // Entrance entries are skipped
            if (item.title.text
                    .lowercase(Locale.ROOT)
                    .contains("подъезд")
            ) {
                continue
            }

            if (item.title.text
                    .lowercase(Locale.ROOT)
                    .contains("подьезд")
            ) {
                continue
            }

            if (street.lowercase(Locale.ROOT).contains("подъезд")) {
                continue
            }

            if (street.lowercase(Locale.ROOT).contains("подьезд")) {
                continue
            }

            // Items with a blank city are not added, and `createAddressData` can still drop items
            // whose street is blank.
            if (city.isNotBlank()) {
                createAddressData(
                    item.title.text,
                    city,
                    item.center!!.toGeoPoint(),
                    distance,
                    street,
                    position
                )?.let { result.add(it) }
            }
            position++
        }
        // Duplicates are removed before sorting, so the first occurrence in suggest order is the
        // one kept.
        return sortItems(removeDuplicates(result), query)
    }

    /**
     * Create address item
     *
     * @param title     Title
     * @param cityName  City
     * @param point     Own point
     * @param distance  Distance
     * @param street    Street with house
     * @param position  Position
     * @return AddressSearchDataExt or null
     */
    internal fun createAddressData(
        title: String,
        cityName: String,
        point: GeoPoint,
        distance: Double,
        street: String,
        position: Int
    ): AddressSearchDataExt? {
        Log.d("YANDEX_IOS_SEARCH", "[$title] = [$street]")
        // Returning null here lets both callers drop an item with `?.let` instead of adding an
        // entry with a blank title or street.
        if (title.isBlank() || street.isBlank()) {
            return null
        }
        return AddressSearchDataExt(
            title,
            cityName,
            point,
            distance,
            street,
            id = position
        )
    }

    /**
     * Keeps the first item of each duplicate group in input order; each item is compared against
     * the items already kept.
     */
    internal fun removeDuplicates(items: List<AddressSearchDataExt>): List<AddressSearchDataExt> {
            if (items.isEmpty()) {
                return listOf()
            }
            // Two items are duplicates if title and subTitle are equal, or if the titles are equal
            // and both subTitles are non-empty and match after the step below.
            return items.fold(ArrayList()) { result: ArrayList<AddressSearchDataExt>, item: AddressSearchDataExt ->
                if (result.none {
                        val exist = if (
                            (item.title == it.title) &&
                            (item.subTitle == it.subTitle)
                            ) {
                            true
                        } else {
                            val res = if ((item.title == it.title) &&
                                item.subTitle.isNotEmpty() &&
                                it.subTitle.isNotEmpty()
                            ) {
                                val tmp = item.subTitle.split("·")
                                val ttmp = it.subTitle.split("·")

                                // Each subTitle is reduced to its trimmed text after the first
                                // "·", or left whole when it has no "·".
                                var address = tmp[0]
                                if (tmp.size > 1) {
                                    address = tmp[1].trim()
                                }
                                var address2 = ttmp[0]
                                if (ttmp.size > 1) {
                                    address2 = ttmp[1].trim()
                                }

                                // The user's city followed by ", " is removed from both sides, so
                                // "Cafe · Moscow, Lenina 5" and "Moscow, Lenina 5" both become
                                // "Lenina 5" when the saved city is Moscow, and count as
                                // duplicates.
                                address = address.replace(ApiVariables.userAddress.cityName + ", ", "")
                                address2 = address2.replace(ApiVariables.userAddress.cityName + ", ", "")

                                LogUtils.saveLog("YandexIosSearch", "[${ApiVariables.userAddress.cityName}],  [$address] = [$address2] == ${address == address2}")
                                address == address2
                            } else {
                                false
                            }
                            res
                        }
                        exist
                    }) {
                    result.add(item)
                }
                result
            }
        }

    internal fun sortItems(
        items: List<AddressSearchDataExt>,
        query: String
    ): List<AddressSearchDataExt> {
        // Delegates ordering by the query to the shared `SortUtils` and casts its result back to
        // the address type.
        return sortUtils.sortItems(query, items) as List<AddressSearchDataExt>
    }

    private fun toEn(value: String?): String {
        if (value == null) {
            return ""
        }
        var res = ""
        for (c in value.indices) {
            when(value[c].toString().lowercase(Locale.ROOT)) {
                "о" -> res += "o"
                "е" -> res += "e"
                "а" -> res += "a"
                "я" -> res += "ya"
                "и" -> res += "i"
                "р" -> res += "r"
                "в" -> res += "v"
                "с" -> res += "s"
                "м" -> res += "m"
                "п" -> res += "p"
                "ю" -> res += "yu"
                "ё" -> res += "yo"
                "щ" -> res += "shch"
                "ш" -> res += "sh"
                "ч" -> res += "ch"
                "ц" -> res += "c"
                "у" -> res += "u"
                "т" -> res += "t"
                "ы" -> res += "y"
                "н" -> res += "n"
                "г" -> res += "g"
                "ф" -> res += "f"
                "й" -> res += "j"
                "л" -> res += "l"
                "к" -> res += "k"
                "ь" -> res += ""
                "ъ" -> res += ""
                "ж" -> res += "zh"
                "д" -> res += "d"
                "х" -> res += "h"
                "э" -> res += "e"
                "б" -> res += "b"
                "з" -> res += "z"
                else -> res += value[c]
            }
        }
        return res
    }

    internal fun searchAfterSuggest(
        results: List<AddressSearchDataExt>,
        query: String,
        point: Point,
        onResult: (result: List<AddressSearchDataExt>) -> Unit
    ) {
        // Runs a full search for the same query around the same point; its results are appended
        // after the suggest results so that duplicate removal keeps suggest entries first.
        searchSession = manager.submit(
            query,
            Geometry.fromPoint(point),
            SearchOptions(),
            object : Session.SearchListener {
                override fun onSearchResponse(p0: Response) {
                    val sorted = ArrayList<AddressSearchDataExt>()
                    sorted.addAll(results)
                    var position = 0
                    // Only children with an object whose first geometry is a point and that carry
                    // business metadata are parsed; the others are passed over without error.
                    p0.collection.children.forEachIndexed { index, geoObjectCollectionItem ->
                        if (geoObjectCollectionItem.obj != null) {
                            val container = geoObjectCollectionItem.obj!!.geometry[0].point
                            if (container != null) {
                                val addressDetails =
                                    geoObjectCollectionItem.obj!!.metadataContainer.getItem(
                                        BusinessObjectMetadata::class.java
                                    )
                                if (addressDetails != null) {
                                    val title = addressDetails.name
                                    val addr = addressDetails.address.formattedAddress
                                    val tokens = addr.split(",")
                                    // Parsing here uses the formatted address rather than the
                                    // title, with the city again taken untrimmed from the second
                                    // comma part.
                                    var city = if (tokens.size > 1) tokens[1] else ""
                                    var street =
                                        if (tokens.size > 3) {
                                            var tit = ""
                                            var ttt = true
                                            // Unlike `observe`, the street starts from the second
                                            // part, so the city is included; "Russia, Moscow,
                                            // Lenina, 5" with another title gives "Moscow, Lenina,
                                            // 5". Fewer than four parts give a blank street, which
                                            // `createAddressData` rejects.
                                            tokens.forEachIndexed { index, s ->
                                                var addr = s.trim()
                                                if ((index > 0) && (title != addr) && (addr != "")) {
                                                    if (!ttt) {
                                                        addr = ", $addr"
                                                    }
                                                    tit += addr
                                                    ttt = false
                                                }
                                            }
                                            tit.trim()
                                        } else {
                                            ""
                                        }
                                    // The same fallback as in `observe`: a street equal to the
                                    // title is replaced by the second part, or blanked when that
                                    // part also equals the title.
                                    if (tokens.size > 3 && street == title) {
                                        val tit = tokens[1].trim()
                                        street = if (tit == title) {
                                            ""
                                        } else {
                                            tit
                                        }
                                    }
                                    // The distance is measured from the first geometry point to
                                    // the search point and falls back to 0.0 when that point is
                                    // absent.
                                    val dist = geoObjectCollectionItem.obj?.geometry?.firstOrNull()?.point?.let {
                                        YandexUtilsFactory.distanceD(it, point)
                                    } ?: 0.0
                                    if (city.isBlank() && dist <= 50000) {
                                        city = ApiVariables.userAddress.cityName
                                    }
                                    if (title
                                            .lowercase(Locale.ROOT)
                                            .contains("подъезд")
                                    ) {
                                        // `return@forEachIndexed` only skips this child, and it
                                        // also skips the `position` increment below.
                                        return@forEachIndexed
                                    }

                                    if (title
                                            .lowercase(Locale.ROOT)
                                            .contains("подьезд")
                                    ) {
                                        return@forEachIndexed
                                    }

                                    if (street.lowercase(Locale.ROOT).contains("подъезд")) {
                                        return@forEachIndexed
                                    }

                                    if (street.lowercase(Locale.ROOT).contains("подьезд")) {
                                        return@forEachIndexed
                                    }
                                    if (city.isNotBlank()) {
                                        createAddressData(
                                            title,
                                            city,
                                            geoObjectCollectionItem.obj!!.geometry[0].point!!.toGeoPoint(),
                                            dist,
                                            street,
                                            position
                                        )?.let { sorted.add(it) }
                                    }
                                }
                                // Counts every child that has a point, including those without
                                // business metadata, so ids here start again from 0 independently
                                // of the suggest ids.
                                position++
                            }
                        }
                    }
                    // The merged list goes through the same duplicate removal and sort as the
                    // suggest-only list.
                    val tmp = removeDuplicates(sorted)
                    onResult(sortItems(tmp, query))
                }

                override fun onSearchError(p0: Error) {
                    // A search error reports the suggest results already passed in.
                    onResult(results)
                }
            }
        )
    }

    /**
     * Holds the shared instance behind the `YandexUtils` interface.
     */
    companion object {
        const val USE_OLD_SORT = true

        @Volatile
        private var instance: YandexUtils? = null

        /**
         * Returns the cached instance when one is set; otherwise it builds and stores one inside
         * the lock.
         */
        @JvmStatic
        fun getInstance(): YandexUtils =
            instance
                ?: synchronized(this) {
                    YandexIosSearch().also {
                        instance = it
                    }
                }
    }
}
