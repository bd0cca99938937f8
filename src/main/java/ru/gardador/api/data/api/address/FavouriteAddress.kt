/*
 * A saved favourite address that adds a comment, an entrance and a server id to the shared fields,
 * tagged with type id 4. toJson writes it by hand as a JSON object, escaping each string and
 * optionally leaving out the id. clear and isBlank replace the base rules with ones that also
 * cover the extra fields and the name.
 */
package ru.gardador.api.data.api.address

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPoint

/**
 * Избранный адрес
 *
 * @property comment комментарий
 * @property entrance подъезд
 * @property id идентификатор адреса
 *
 * */
class FavouriteAddress(
    address: String = "",
    cityName: String = "",
    @SerializedName("comment") var comment : String = "",
    @SerializedName("entrance") var entrance : String = "",
    geoPoint: GeoPoint = GeoPoint(),
    @SerializedName("id") var id : String = "",
    name: String = ""
) : GlobalAddressData(4, geoPoint, address, cityName, "", name) {

    /**
     * Unlike the base clear, this also empties name, comment, entrance and id, while cityId is
     * left as it was.
     */
    override fun clear() {
        address = ""
        cityName = ""
        comment = ""
        entrance = ""
        geoPoint = GeoPoint()
        id = ""
        name = ""
    }

    /**
     * Counts as blank only when both name and address are blank, so a named address with an empty
     * city is not blank.
     */
    override fun isBlank() = name.isNullOrBlank() && address.isBlank()

    /** Экранирование значения для вставки в строку JSON */
    private fun String?.escapeJson() = toString()
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")

    /**
     * Конвертация в строку JSON
     *
     * @param containsId добавлять ли [id] в строку
     * */
    fun toJson(containsId: Boolean = true): String {
        /** Последнее слово названия города, если оно состоит из нескольких слов */
        val city = if (cityName.contains(" ")) cityName.split(" ").lastOrNull() ?: cityName else cityName
        // The city is cut to its last word, so "г. Таганрог" gives "Таганрог". Coordinates go in
        // unquoted and unescaped, and a null cityId becomes an empty string.
        return """{"comment": "${comment.escapeJson()}",""" +
                """"entrance": "${entrance.escapeJson()}",""" +
                (if (containsId) """"id": "${id.escapeJson()}",""" else "") +
                """"name": "${name.escapeJson()}",""" +
                """"address": "${address.escapeJson()}",""" +
                """"city_id": "${(cityId ?: "").escapeJson()}",""" +
                """"city_name": "${city.escapeJson()}",""" +
                """"geopoint": {""" +
                    """"latitude": ${geoPoint.latitude},""" +
                    """"longitude": ${geoPoint.longitude}""" +
                """}""" +
                """}"""
    }

    companion object {
        /**
         * Each read builds a new sample instance.
         */
        val DEBUG: FavouriteAddress
            get() = FavouriteAddress("Тестовая, 1sssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss5","Таганрог", "", "", GeoPoint(47.27598f, 38.914760f), "16307", "Дом")
    }
}
