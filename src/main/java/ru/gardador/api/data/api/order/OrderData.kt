/*
 * Holds an order in the shape Gson reads and writes, with each property tied to a snake_case JSON
 * key through @SerializedName. Destinations, scheduled time, duration and the other person's name
 * and phone are nullable.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

import ru.gardador.api.data.api.OrderOptions

/**
 * The order type, pickup address, options, calculation id and additional fields are declared
 * non-null, so a value must be given for them.
 */
data class OrderData(
    @SerializedName("type")
    val type: Int,
    @SerializedName("address_from")
    val addressFrom: AddressFrom,
    @SerializedName("address_to")
    val addressTo: MutableList<AddressTo>?,
    @SerializedName("time_when")
    val timeWhen: Long?,
    @SerializedName("options")
    val options: OrderOptions,
    @SerializedName("duration")
    val duration: Float?,
    @SerializedName("calculation_id")
    val calculationId: String,
    @SerializedName("other_person_phone")
    val otherPersonPhone: String?,
    @SerializedName("other_person_name")
    val otherPersonName: String?,
    @SerializedName("time_when_string")
    val timeWhenString: String?,
    @SerializedName("additional_fields")
    val additionalFields: MutableList<AdditionalFieldMini>,
)
