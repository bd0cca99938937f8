/*
 * Wraps the Yandex MapKit online search as a lazily created singleton that suggests addresses near
 * a point, turns a point back into an AddressData, and offers static distance helpers. The public
 * search clears the shared state and calls the Point overload, which posts a suggest request for a
 * square box around the center. The first response stores its results and starts a second query.
 * The second response merges both batches, drops duplicate geoPoints and delivers them.
 * savedSearchAddresses and addressesIsSaved carry state between the two passes and are cleared on
 * delivery or error; decode instead submits one GEO search and reads the first result.
 */
package ru.gardador.design.utils.yandex

import android.os.Handler
import android.os.Looper

import com.yandex.mapkit.GeoObjectCollection
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geo
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.Address
import com.yandex.mapkit.search.BusinessObjectMetadata
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.SearchType
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.search.SuggestItem
import com.yandex.mapkit.search.SuggestOptions
import com.yandex.mapkit.search.SuggestSession
import com.yandex.mapkit.search.SuggestType
import com.yandex.mapkit.search.ToponymObjectMetadata
import com.yandex.runtime.Error
import com.yandex.runtime.network.NetworkError
import com.yandex.runtime.network.RemoteError

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.address.AddressData
import ru.gardador.api.formatDots
import ru.gardador.api.interfaces.DebugItem
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.LocaleUtil
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.enums.DistanceType
import ru.gardador.design.extensions.convertToAddress
import ru.gardador.design.toGeoPoint
import ru.gardador.design.toPoint

class YandexUtilsFactory private constructor(): DebugItem, YandexUtils {

    /**
     * False means the next suggest response counts as the first pass; true means it is the second
     * pass, which merges and delivers the results.
     */
    internal var addressesIsSaved: Boolean = false

    /**
     * The bit values are OR-ed so that one suggest query can return geographic objects, businesses
     * and transit items together.
     */
    private val searchOptions: SuggestOptions =
        SuggestOptions()
            .setSuggestTypes(
                SuggestType.GEO.value or
                SuggestType.BIZ.value or
                SuggestType.TRANSIT.value
        )
            .setSuggestWords(true)

    /**
     * Created on first use, which happens inside a block posted to the main looper by search or
     * decode.
     */
    private val manager: SearchManager by lazy {
        SearchFactory.getInstance()
            .createSearchManager(SearchManagerType.ONLINE)
    }

    /**
     * Every suggest query, including the second pass, reuses this single session, so it is reset
     * before each request.
     */
    private val session: SuggestSession by lazy {
        manager.createSuggestSession()
    }

    /**
     * Half-width of the search box in degrees: a center at 55.75, 37.62 gives a box from 55.55,
     * 37.42 to 55.95, 37.82.
     */
    private val boxSize: Double = 0.2
    /**
     * Holds first-pass results until the second pass appends to them and the merged list is
     * delivered.
     */
    internal var savedSearchAddresses: MutableList<AddressSearchDataExt> = mutableListOf()

    override fun search(text: String,
                        mapPoint: GeoPoint,
                        onAddressesLoaded: (List<AddressSearchDataExt>) -> Unit) {
        // Only this entry point clears the state; the Point overload does not, which is why the
        // second pass can append to the first.
        savedSearchAddresses.clear()
        addressesIsSaved = false
        search(text, mapPoint.toPoint(), onAddressesLoaded)
    }

    override fun search(query: String, center: Point, onAddressesLoaded: (List<AddressSearchDataExt>) -> Unit) {
        // The request is only posted to the main looper, so this method returns before any query
        // is sent.
        Handler(Looper.getMainLooper()).post {
            session.reset()
            val box = BoundingBox(
                Point(center.latitude - boxSize, center.longitude - boxSize),
                Point(center.latitude + boxSize, center.longitude + boxSize),
            )

            session.suggest(
                query,
                box,
                searchOptions,
                object: SuggestSession.SuggestListener {
                    override fun onResponse(suggest: MutableList<SuggestItem>) {
                        // Items for which convertToAddress returns null are dropped before they
                        // are stored.
                        val mapped = suggest.mapNotNull { it.convertToAddress(center) }
                        savedSearchAddresses.addAll(mapped)
                        if (!addressesIsSaved) {
                            // First response: search once more by a name that occurs repeatedly,
                            // or by the query translated to English if there is none or it is too far away
                            val names = mapped.groupingBy { it.name }.eachCount()
                                .filter { it.value > 1 }
                                .map { it.key.orEmpty() }
                                .filter { it.isNotBlank() }
                                .toMutableList()
                            // For example, first-pass names Lenina, Lenina, Park leave only
                            // Lenina, since it is the only name counted more than once.
                            var theBiggestName = names.firstOrNull() ?: ""

                            if (theBiggestName.isNotBlank()) {
                                val biggest = mapped.firstOrNull { it.name == theBiggestName }
                                val biggestPoint = biggest?.geoPoint
                                // distanceD returns meters, so dividing by 1000 gives kilometers.
                                // A match 250000 m away gives 250 > 200, so the English
                                // translation of the query is searched instead.
                                if (biggestPoint != null && distanceD(biggestPoint, center.toGeoPoint()) / 1000 > 200) {
                                    theBiggestName = LocaleUtil.getInstance().translateToEn(query)
                                }
                                // This reuses the Point overload, so savedSearchAddresses is not
                                // cleared and the second batch is added to the first.
                                search(theBiggestName, center, onAddressesLoaded)
                            } else {
                                theBiggestName = LocaleUtil.getInstance().translateToEn(query)
                                search(theBiggestName, center, onAddressesLoaded)
                            }
                            // Setting the flag after the recursive call still works, because that
                            // call only posts a block; the flag is true before the second response
                            // can arrive.
                            addressesIsSaved = true
                        } else {
                            // Keeps the first address for each geoPoint as the set compares them,
                            // in stored order, so first-pass entries win over later ones; among
                            // null geoPoints only the first is kept.
                            val uniqueGeoPoints = mutableSetOf<GeoPoint?>()
                            val distinctSavedSearchAddresses = mutableListOf<AddressSearchDataExt>()
                            for (address in savedSearchAddresses) {
                                if (uniqueGeoPoints.add(address.geoPoint)) {
                                    distinctSavedSearchAddresses.add(address)
                                }
                            }
                            savedSearchAddresses.clear()
                            // Resetting here lets the next response start a new two-pass cycle.
                            addressesIsSaved = false
                            onAddressesLoaded(distinctSavedSearchAddresses)
                        }
                    }

                    // An error in either pass ends the cycle and delivers an empty list, which
                    // discards any first-pass results.
                    override fun onError(error: Error) {
                        val errorMessage = when (error) {
                            is RemoteError -> "remote_error_message"
                            is NetworkError -> "network_error_message"
                            else -> "some error"
                        }

                        log(errorMessage)
                        savedSearchAddresses.clear()
                        addressesIsSaved = false
                        onAddressesLoaded(emptyList())
                    }

                }
            )
        }
    }

    /**
     * Used only for logging: for each item it writes the business address components joined with
     * commas, or an empty bracket pair when none exist.
     */
    private fun observeItems(items: MutableList<GeoObjectCollection.Item>) {
        if (items.isEmpty()) return
        items.forEach { item: GeoObjectCollection.Item ->
            val businessObjectMetadata: BusinessObjectMetadata? =
                item.obj?.metadataContainer?.getItem(BusinessObjectMetadata::class.java)
            val components: MutableList<Address.Component>? =
                businessObjectMetadata?.address?.components
            val result = components?.joinToString(", ") { it.name } ?: ""

            log("[$result]")
        }
    }

    /**
     * Public entry point; it converts the GeoPoint and delegates to the private Point overload.
     */
    override fun decode(point: GeoPoint, onAddressesLoaded: (AddressData?) -> Unit) {
        decode(point.toPoint(), onAddressesLoaded)

    }
    private fun decode(point: Point, onAddressesLoaded: (AddressData?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            try {
                // GEO only, so the results are toponyms and the address is read from
                // ToponymObjectMetadata below.
                val options: SearchOptions = SearchOptions()
                    .setSearchTypes(SearchType.GEO.value)

                manager.submit(
                    point,
                    null,
                    options,
                    object: Session.SearchListener {
                        override fun onSearchResponse(response: Response) {
                            val metadata = response.metadata.businessResultMetadata
                            val result = metadata?.businessFilters?.joinToString(", ", transform = {
                                "[${it.id}] - ${it.name}"
                            })

                            log("[$result]")

                            observeItems(response.collection.children)
                            // Only the first result is used. With no results the name is an empty
                            // string and the city is empty.
                            val item = response.collection.children.firstOrNull()
                            val name = item?.obj?.name ?: ""
                            val components: MutableList<Address.Component>? =
                                item?.obj?.metadataContainer?.getItem(ToponymObjectMetadata::class.java)?.address?.components
                            // City is the name of the first address component whose kinds include
                            // LOCALITY.
                            val city = components?.find {
                                it.kinds.contains(Address.Component.Kind.LOCALITY)
                            }?.name

                            val addressData = AddressData(
                                point.toGeoPoint(),
                                name,
                                city ?: "",
                                ""
                            )
                            onAddressesLoaded(addressData)
                        }

                        override fun onSearchError(error: Error) {
                            val errorMessage = when (error) {
                                is RemoteError -> "remote_error_message"
                                is NetworkError -> "network_error_message"
                                else -> "some error"
                            }

                            log(errorMessage)
                            onAddressesLoaded(null)
                        }
                    }
                )
            } catch (err: Exception) {
                // Covers only exceptions thrown while building or submitting the request; listener
                // callbacks run later, outside this try.
                ExceptionCatcher.print(err)
                onAddressesLoaded(null)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: YandexUtils? = null
        @JvmStatic
        fun getInstance(): YandexUtils {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second null check inside the lock stops a second instance from being
            // created.
            return instance ?: synchronized(this) {
                instance ?: YandexUtilsFactory().also { instance = it }
            }
        }
        @JvmStatic
        @JvmOverloads
        fun distance(point1: GeoPoint, point2: GeoPoint, dots: Int = 2): String {
            // Converts to kilometers before formatting, e.g. 1500 m becomes 1.5, which formatDots
            // renders with two decimals by default.
            return distanceD(point1, point2, DistanceType.Kilometers).formatDots(dots)
        }

        @JvmStatic
        fun distanceD(point1: GeoPoint, point2: GeoPoint, distanceType: DistanceType = DistanceType.Meters): Double {
            return distanceD(point1.toPoint(), point2.toPoint(), distanceType)
        }

        @JvmStatic
        fun distanceD(point1: Point, point2: Point, distanceType: DistanceType = DistanceType.Meters): Double {
            val distance = Geo.distance(point1, point2)
            // Geo.distance gives meters; any DistanceType other than Kilometers returns them
            // unchanged.
            return if (distanceType == DistanceType.Kilometers) distance / 1000 else distance
        }

        const val RESULT_NUMBER_LIMIT = 10
    }
}
