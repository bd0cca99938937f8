/*
 * Turns Yandex MapKit search suggestions into address entries for the app's search list, and looks
 * up cached addresses near a point. The converter splits the suggestion's text on "·" into a town
 * part and an address part. It then drops entrance results and some street phrasings, and asks the
 * helpers below for the grey town line. A null-tolerant validity check for map objects and a
 * repository lookup (an exact hit first, then a distance scan) complete the file.
 */
package ru.gardador.design.extensions

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.search.SuggestItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.RoomAddress
import ru.gardador.api.room.repos.AddressesRepo
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.RegexUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.data.AddressSearchDataExt
import ru.gardador.design.toGeoPoint
import ru.gardador.design.utils.yandex.YandexUtilsFactory

/**
 * Returns null when there is no center, no text to split, no address part, or an excluded phrase.
 * Example: title and display "Кафе", subtitle "Москва · улица Ленина, 1" gives address "улица
 * Ленина, 1", an empty city and the name "Кафе".
 */
fun SuggestItem.convertToAddress(mapFrom: Point): AddressSearchDataExt? {
    val point = this.center ?: return null
    val searchTo = title.text
    val displayInfoTitle = displayText
    var displayInfoSubtitle: String? = subtitle?.text
    LogUtils.saveLog(
        "YA_SEARCH_ENGINE",
        "[$searchTo] [${displayInfoTitle}] [${displayInfoSubtitle}]"
    )

    // When the display text differs from the title, the display text is split instead of the
    // subtitle.
    if (displayInfoTitle != null && searchTo!=displayInfoTitle){
        displayInfoSubtitle = displayInfoTitle
    }
    if (displayInfoSubtitle==null)return null
    var addr:List<String> = emptyList()
    if (displayInfoSubtitle.contains("·")){
        addr = displayInfoSubtitle.split("·")
    }
    // This fallback splits the original subtitle on " · " with spaces, used only when the first
    // split found nothing.
    if (addr.isEmpty() && subtitle?.text.orEmpty().contains(" · ")){
        addr = subtitle?.text.orEmpty().split(" · ")
    }
    LogUtils.saveLog("YA_SEARCH_ENGINE",
        "addr [${addr.joinToString()}]")
    // The first part is taken as the town. The last part is the address unless the title itself
    // reads like a street.
    val town = addr.firstOrNull().orEmpty()
    val addressTo = if (isContainsValidAddress(searchTo)) searchTo else {
        (addr.lastOrNull() ?: return null)
    }
    LogUtils.saveLog("YA_SEARCH_ENGINE",
        "address [${addressTo}]")
    // Only one leading space is removed, the one a bare "·" split leaves.
    val lastString = if (addressTo.startsWith(" ")) addressTo.drop(1)
    else addressTo
    // The town is dropped when it already appears inside the address.
    val cleanTitle = if (town.contains(lastString)) "" else town
    val greyTitle = getTown(this, lastString)
    // When the title differs from the display text, the title is the address and is not repeated
    // as the name.
    val addressInfo = if (searchTo!=displayInfoTitle) searchTo else lastString
    val cleanDescription = if (addressInfo!= searchTo) searchTo else ""
    RegexUtils.getInstance().checkRegex(addressInfo, Regex(", подъезд \\d")).let {
        if (it) return null
    }
    if (addressInfo.contains("entrance", true)) return null
    if (addressInfo.contains("street, ", true)) return null
    if (addressInfo.contains("ulitsa ", true)) return null
    // Removes the "town," prefix so the city is not shown twice.
    val addressText = if (greyTitle.isNotBlank()) addressInfo.replace("$greyTitle,", "") else addressInfo
    // The place's own name (a shop, a station), or else the town, is the name under the address.
    return AddressSearchDataExt(
        address = addressText,
        cityName = greyTitle,
        point = point.toGeoPoint(),
        distance = YandexUtilsFactory.distanceD(
            mapFrom,
            point
        ),
        name = cleanDescription.ifBlank { cleanTitle }
    )
}

private fun isContainsValidAddress(searchTo: String) : Boolean{
    if (searchTo.contains("улица ", true)) return true
    if (searchTo.contains("улица, ", true)) return true
    if (searchTo.contains("проезд ", true)) return true
    if (searchTo.contains(" Посад", true)) return true
    return false
}

/**
 * Takes the text before the first comma. If that reads like a street, it falls back to the town
 * from the subtitle, or an empty string when that also reads like a street.
 */
private fun getTown(suggestItem: SuggestItem, address: String): String {
    val town: String = address.split(",").firstOrNull().orEmpty()
    return if (isContainsIgnore(town)) {
        val subtitleAddress = getSubtitleAddress(suggestItem)
        if (isContainsIgnore(subtitleAddress)) {
            ""
        } else {
            subtitleAddress
        }
    } else {
        town
    }
}

/**
 * Keeps the first comma-separated part of the subtitle, or the first two when there are more than
 * two parts and the second is not blank.
 */
private fun getSubtitleAddress(suggestItem: SuggestItem): String {
    val subtitleAddress: String = suggestItem.subtitle?.text ?: ""
    if (subtitleAddress.isBlank()) return ""

    if (subtitleAddress.contains(", ", true) || isContainsIgnore(subtitleAddress)) {
        val addressSubtitle = subtitleAddress.split(", ")
        return if (addressSubtitle.isNotEmpty()) {
            val addressSubtitle0 = addressSubtitle.getOrNull(0) ?: ""
            val addressSubtitle1 = addressSubtitle.getOrNull(1) ?: ""
            if (addressSubtitle.size > 2) {
                if (addressSubtitle1.isNotBlank()) {
                    String.format("%s, %s", addressSubtitle0, addressSubtitle1)
                } else {
                    addressSubtitle.firstOrNull() ?: ""
                }
            } else {
                addressSubtitle.firstOrNull() ?: ""
            }
        } else {
            if (isContainsIgnore(subtitleAddress)) "" else subtitleAddress
        }
    } else {
        return subtitleAddress
    }

}

private fun isContainsIgnore(townName: String): Boolean {
    if (townName.contains("улица ", true)) return true
    if (townName.contains("улица, ", true)) return true
    // Unlike the other checks, this match is case-sensitive.
    if (townName.contains(" улица")) return true
    if (townName.contains("проспект ", true)) return true
    if (townName.contains("street ", true)) return true
    if (townName.contains("avenue ", true)) return true
    if (townName.contains("проезд ", true)) return true
    if (townName.contains(" Посад", true)) return true
    return false
}

/**
 * A null object counts as not modifiable; otherwise the object's own isValid decides.
 */
fun MapObject?.canModify(): Boolean {
    return if (this == null) false else isValid
}

/**
 * Runs on the IO dispatcher. Any exception is passed to ExceptionCatcher and the result becomes
 * null.
 */
@JvmOverloads
suspend fun AddressesRepo.findNearObject(point: GeoPoint, distanceFraction: Double = 5.0) =
    withContext(Dispatchers.IO) {
    try {
        val point2 = getByPoint(point)
        return@withContext if (point2!=null) {
            LogUtils.saveLog("DATABASE_TRANSFER", "Loading fast cached point")
            point2
        }
        else{
            val itemsFilter = getAll()
            if (itemsFilter.isEmpty()) {
                return@withContext null
            }
            // The order returned by getAll decides which match wins, not the distance. Any entry
            // within distanceFraction, in distanceD's units, can be returned.
            val filter = itemsFilter.firstOrNull {
                YandexUtilsFactory.distanceD(
                    point,
                    it.toAddressTo().geoPoint
                ) <= distanceFraction
            }
            filter.also {
                if (it!=null) LogUtils.saveLog("DATABASE_TRANSFER", "Loading cached point")
            }
        }
    } catch (e: java.lang.Exception) {
        ExceptionCatcher.print(e)
        null
    }
}
