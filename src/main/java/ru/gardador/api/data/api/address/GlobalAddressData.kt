/*
 * The base type for every address kind holds coordinates, an address line, a city name, a city id
 * and a name, plus a numeric uid that each subclass sets to its own constant. It derives display
 * strings for the address and the city and converts itself into AddressToFull, AddressFrom,
 * AddressTo and AddressData. Several derived values split a string on the "·" separator and fall
 * back to ApiVariables.userAddress.cityName for the city.
 */
package ru.gardador.api.data.api.address

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.interfaces.IGlobalAddress
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.LogUtils

/**
 * "Глобальный" адрес.
 *
 * Общий класс для разных типов адресов.
 *
 * @param uid Идентификатор типа адреса
 * @param geoPoint объект для хранения географических координат пользователя
 * @param address адрес
 * @param cityName название города
 * @param cityId идентификатор города
 * */

open class GlobalAddressData(
    @Expose
    @SerializedName("unused_param_name_idef") var uid: Int,
    @SerializedName("geopoint") var geoPoint: GeoPoint = GeoPoint(),
    @SerializedName("address") var address: String,
    @SerializedName("city_name") var cityName: String,
    @SerializedName("city_id") var cityId: String?,
    @SerializedName("name") var name: String?
) : IGlobalAddress {

    constructor(uid: Int, geoPoint: GeoPoint, address: String, cityName: String) : this(uid, geoPoint, address, cityName, "", "")
    constructor(uid: Int, address: String, cityName: String, cityId: String?, name: String?) : this(uid, GeoPoint(), address, cityName, cityId, name)

    /**
     * Заполнение адреса значениями из другого подобного.
     *
     * Аналог присвоения, только через метод.
     * */
    override fun populate(anotherData: GlobalAddressData) {
        // uid is not copied, so the receiver keeps its own kind. geoPoint is assigned by
        // reference, so both objects then share one GeoPoint.
        geoPoint = anotherData.geoPoint
        address = anotherData.address
        cityName = anotherData.cityName
        cityId = anotherData.cityId
        name = anotherData.name
    }

    /**
     * Возвращает название адреса, если оно отличается от города
     * и не входит в адрес, иначе сам адрес.
     * */
    @Suppress("SpellCheckingInspection")
    override val addressExt: String get() {
        /** Название адреса */
        val addressName = name ?: ""
        LogUtils.saveLog("BOTTOM_ADDRESS_HANDLER", "[$addressName] ==. [$cityName], [$address]")
        // The name wins only if it is not blank, differs from the city, and the address does not
        // contain the city. For example, name "Дом", city "Таганрог" and address "Тестовая, 1"
        // give "Дом".
        return if (addressName.isNotBlank() &&
                addressName.trim() != cityName.trim() &&
                !address.contains(cityName.trim()))
            addressName.trim()
        else
            address
    }

    /**
     * Получение расширенных данных о городе (с улицей если имеется)
     * */
    val cityExtInternal: String
        get() = (name ?: "").takeIf { it.isNotBlank() }
            ?:
            if (cityName.contains("улица"))
                /**
                 * A city name that contains "улица" is replaced by the stored user city, if that
                 * city is not blank.
                 */
                ApiVariables.userAddress.cityName.run { if (isNotBlank()) this else  cityName }
            else cityName

    /**
     * Получает адрес для КОНВЕРТАЦИИ в заявку.
     *
     * @return расширенный адрес
     * */
    val addressOrder: String get() {
        /** Адрес */
        val address = addressExt
        /** Название города*/
        val city = name ?: cityName
        LogUtils.saveLog("creatingOrderImpl", "a [$address] c [$city]")
        LogUtils.saveLog("creatingOrderImpl", toString())
        // Takes the untrimmed part after the first "·", so "Таганрог · Тестовая" gives "
        // Тестовая". A blank or absent part falls back to addressExt.
        return if (city.contains("·")) (city.split("·").getOrNull(1) ?: "").takeIf { it.isNotBlank() } ?: address
        else address
    }

    override fun toAddressToFull() = AddressToFull(geoPoint, cityName, cityId ?: "", address, name ?: "")

    override fun toAddressFrom(comment: String) = AddressFrom(address, cityName, comment, geoPoint)

    override fun toAddressFrom() = toAddressFrom("")

    override fun toAddressTo() = cityExtInternal.let {
        if (it.contains("·")) {
            // When the city text contains "·", its second part becomes the address and the user's
            // stored city becomes the city. Otherwise the address line and cityExtInternal are
            // used.
            AddressTo((it.split("·").getOrNull(1) ?: "").takeIf { part -> part.isNotBlank() } ?: address, ApiVariables.userAddress.cityName, geoPoint)
        } else {
            AddressTo(address, it, geoPoint)
        }
    }

    /**
     * The city id and name are passed as empty strings rather than taken from this object.
     */
    override fun toAddressData() = AddressData(geoPoint, address, cityName, "", "")

    override fun isBlank() = address.isBlank() || cityName.isBlank()

    /**
     * uid and name are left untouched.
     */
    override fun clear() {
        geoPoint = GeoPoint()
        address = ""
        cityName = ""
        cityId = ""
    }

    /**
     * name is not printed.
     */
    override fun toString(): String {
        return "GlobalAddressData(\n" +
                "uid=$uid, " +
                "\ngeoPoint=$geoPoint, " +
                "\naddress='$address', " +
                "\ncityName='$cityName', " +
                "\ncityId=$cityId" +
                "\n)"
    }

    companion object {
        const val YANDEX_DOT = "·"

        @JvmStatic
        val DEBUG: GlobalAddressData
            get() = GlobalAddressData(0, GeoPoint(), "Some", "1072", "Some address", "")
    }
}
