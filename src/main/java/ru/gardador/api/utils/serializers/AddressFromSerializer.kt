/*
 * Gson serializer that turns an AddressFrom into a JSON object with city_name, address and
 * geopoint, in that order; a null source yields an empty object rather than JSON null.
 */
package ru.gardador.api.utils.serializers

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import ru.gardador.api.data.api.order.AddressFrom

class AddressFromSerializer: JsonSerializer<AddressFrom?> {

    override fun serialize(
        src: AddressFrom?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val result = JsonObject()
        if(src == null) return result

        result.addProperty("city_name", src.cityName)
        result.addProperty("address", src.addressExt)
        result.add("geopoint", src.geoPoint.toJsonElement())


        return result
    }
}
