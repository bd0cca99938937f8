/*
 * Gson serializer for AddressTo that writes the same three keys as the AddressFrom serializer but
 * in the order geopoint, address, city_name; a null source becomes an empty JSON object.
 */
package ru.gardador.api.utils.serializers

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import ru.gardador.api.data.api.order.AddressTo

class AddressToSerializer: JsonSerializer<AddressTo?> {

    override fun serialize(
        src: AddressTo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val result = JsonObject()
        if(src == null) return result

        result.add("geopoint", src.geoPoint.toJsonElement())
        result.addProperty("address", src.addressExt)
        result.addProperty("city_name", src.cityName)


        return result
    }
}
