/*
 * Gson serializer that converts an OrderDataImpl into a JSON body with every field nested under
 * one data object. It walks src.data in a fixed order: optional additional fields, the
 * always-present from address, optional to addresses, calculation id, car class and type, then the
 * optional time and other-person contact. Optional sections are left out entirely when empty
 * rather than sent as empty values.
 */
package ru.gardador.api.utils.serializers

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import ru.gardador.api.data.api.order.OrderDataImpl

class OrderSerializer : JsonSerializer<OrderDataImpl?> {


    override fun serialize(
        src: OrderDataImpl?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val result = JsonObject()
        // A null order yields {} with no data wrapper.
        if (src == null) return result

        val data = JsonObject()

        val caches = src.data.additionalFields
        if (caches.isNotEmpty()) {
            // Each entry becomes {field_id, value}; an empty list leaves out the additional_fields
            // key.
            val miniCaches = JsonArray()
            caches.forEach { miniCache ->
                miniCaches.add(JsonObject().apply {
                    addProperty("field_id", miniCache.id)
                    addProperty("value", miniCache.value)
                })
            }
            data.add("additional_fields", miniCaches)
        }

        val addressFrom = src.data.addressFrom
        val addressFromJson = JsonObject()

        // The city name is trimmed of surrounding whitespace; unlike the to entries, the from
        // address also carries a comment.
        addressFromJson.addProperty("city_name", addressFrom.cityExtInternal.trim())
        addressFromJson.addProperty("address", addressFrom.addressOrder)
        addressFromJson.add("geopoint", addressFrom.geoPoint.toJsonElement())
        addressFromJson.addProperty("comment", addressFrom.comment)
        data.add("address_from", addressFromJson)

        // A null list is treated as empty, and in both cases address_to is left out.
        val addressTo = src.data.addressTo.orEmpty()
        if (addressTo.isNotEmpty()) {
            val addressToArray = JsonArray()
            addressTo.forEach {
                val jsonObject = JsonObject()

                jsonObject.addProperty("address", it.addressOrder)
                jsonObject.addProperty("city_name", it.cityExtInternal.trim())
                jsonObject.add("geopoint", it.geoPoint.toJsonElement())

                addressToArray.add(jsonObject)
            }

            data.add("address_to", addressToArray)
        }

        val calculationId = src.data.calculationId
        data.addProperty("calculation_id", calculationId)

        val options = src.data.options
        val optionsJson = JsonObject().apply {
            addProperty("class_auto", options.classAuto)
        }
        data.add("options", optionsJson)

        data.addProperty("type", src.data.type)

        // Time is sent only for orders scheduled ahead
        (src.data.timeWhen ?: 0L).takeIf { it >= 1L }?.let {
            data.addProperty("time_when", it)
            data.addProperty("time_when_string", src.data.timeWhenString ?: "")
        }

        val otherPersonPhone = src.data.otherPersonPhone.orEmpty()
        // The name is sent only alongside a non-blank phone; a name with a blank phone is dropped.
        if(otherPersonPhone.isNotBlank()) {
            data.addProperty("other_person_phone", otherPersonPhone)
            val otherPersonName = src.data.otherPersonName.orEmpty()
            if(otherPersonName.isNotBlank())
                data.addProperty("other_person_name", otherPersonName)
        }

        result.add("data", data)

        return result
    }
}
