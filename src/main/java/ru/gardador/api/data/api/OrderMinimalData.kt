/*
 * Gson-mapped order payload holding a start address, a list of destination addresses, optional
 * OrderOptions and the calculation id; only options is nullable.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.AddressFrom

data class OrderMinimalData(
    @SerializedName("address_from")
    val addressFrom: AddressFrom,
    @SerializedName("address_to")
    val addressTo: List<AddressToFull>,
    @SerializedName("options")
    val options: OrderOptions?,
    @SerializedName("calculation_id")
    val calculationId: String
)
