/*
 * Wraps the top of a geocoder JSON reply and reduces it to a result count and one simplified item.
 * Each nested getter returns a default object when its field is missing, so the long getter chains
 * below never meet null.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

import ru.gardador.api.data.GeoPoint

data class YCallResponse(
        @SerializedName("response") private val _response: YResponse? = null
)
{
    val response: YResponse
        get() = _response ?: YResponse()

    /**
     * A missing or non-numeric count string yields 0.
     */
    val itemsCount: Int
        get() = response.collection.metadata.respData.resFounded.toIntOrNull() ?: 0

    fun buildSimpleItem(): YSimpleItem
    {
        val firstItem = response.collection.featureMember.firstOrNull()
        if (firstItem == null) return YSimpleItem("", "", GeoPoint())

        val comp = firstItem.geoObject.metaDataProperty.geocoderMetaData.address.components
        if (comp.isEmpty()) return YSimpleItem("", "", GeoPoint())

        val street = findStreet(comp)
        val house = comp.firstOrNull{ it.kind ==  "house" }?.name ?: ""
        val town = comp.firstOrNull{ it.kind ==  "locality" }?.name ?: ""

        // With no street-like name the address falls back to a vegetation name; otherwise street
        // "Lenina" and house "5" give "Lenina, 5".
        val addr = if (street.isBlank())
            comp.firstOrNull{ it.kind ==  "vegetation" }?.name ?: ""
        else
            if (house.isNotBlank()) "$street, $house" else street


        return YSimpleItem(town, addr, firstItem.geoObject.geoPoint.toGeoPoint())
    }

    /**
     * A first street component wins even when its name is blank; otherwise the last district, then
     * area, then hydro name is used.
     */
    private fun findStreet(comp: List<YComponentItem>): String
    {
        // Try street first
        val street = comp.firstOrNull{ it.kind ==  "street" }?.name
        if(street != null) return street

        // Otherwise fall back to the last district, area or hydro component
        return comp.lastOrNull{ it.kind ==  "district" }?.name
            ?: comp.lastOrNull{ it.kind ==  "area" }?.name
            ?: comp.lastOrNull{ it.kind ==  "hydro" }?.name
            ?: ""
    }
}
