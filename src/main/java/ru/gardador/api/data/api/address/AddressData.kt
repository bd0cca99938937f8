/*
 * Holds a user address with coordinates and optional comments, tagged with type id 3, and moves it
 * in and out of SharedPreferences. saveToPreferences writes five keys that fromSharedPreferences
 * reads back; name and comments are not stored, so a round trip drops them. from builds an
 * instance from a YSimpleItem, and DEFAULT returns a fresh empty instance on each read.
 */
package ru.gardador.api.data.api.address

import android.content.SharedPreferences
import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.yandex.YSimpleItem
import ru.gardador.api.getStr

/**
 * Адрес
 * */
class AddressData(
    geoPoint: GeoPoint,
    address: String,
    cityName: String,
    cityId: String,
    name: String? = "",
   @SerializedName("comments") val comments: List<String>? = null
) : GlobalAddressData(3, geoPoint, address, cityName, cityId, name ?: "") {

    /**
     * These overloads serve callers that cannot use default arguments; a null name reaches the
     * superclass as an empty string.
     */
    constructor(geoPoint: GeoPoint, address: String, cityName: String, cityId: String) : this(geoPoint, address, cityName, cityId, null, null)
    constructor(geoPoint: GeoPoint, address: String, cityName: String, cityId: String, name: String?) : this(geoPoint, address, cityName, cityId, name, null)


    /**
     * Only puts values into the editor, so the caller must apply or commit it. Coordinates are
     * narrowed to Float, which matches the getFloat reads.
     */
    fun saveToPreferences(editor: SharedPreferences.Editor) {
        editor.apply {
            putString("address", address)
            putString("cityName", cityName)
            putString("cityId", cityId)
            putFloat("user_lat",geoPoint.latitude.toFloat())
            putFloat("user_lon",geoPoint.longitude.toFloat())
        }
    }

    companion object {

        /**
         * Получает значение из SharedPreferences
         * */
        @JvmStatic
        fun fromSharedPreferences(preferences: SharedPreferences): AddressData {
            // A missing key yields 0f, so an address that was never saved comes back at latitude
            // 0, longitude 0.
            val lat = preferences.getFloat("user_lat",0.toFloat())
            val lon = preferences.getFloat("user_lon",0.toFloat())
            return AddressData(
                GeoPoint(lat, lon),
                preferences.getStr("address"),
                preferences.getStr("cityName"),
                preferences.getStr("cityId")
            )
        }

        /**
         * Returns null for a null item, and the city id is left empty.
         */
        @JvmStatic
        fun from(item: YSimpleItem?) = item?.run { AddressData(geoPoint, street, city,"") }

        /**
         * Пустой адрес "по умолчанию"
         * */
        @JvmStatic
        val DEFAULT: AddressData
            get() = AddressData(GeoPoint(), "", "", "")
    }

    override fun toString(): String {
        return "AddressData(\n" +
                "uid=$uid, " +
                "\ngeoPoint=$geoPoint, " +
                "\naddress='$address', " +
                "\ncityName='$cityName', " +
                "\ncityId=$cityId" +
                "\nname=$name" +
                "\n)"
    }

}
