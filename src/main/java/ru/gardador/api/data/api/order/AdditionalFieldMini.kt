/*
 * Holds one field id and value, serialized by Gson as field_id/value.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

data class AdditionalFieldMini(
    @SerializedName("field_id") val id: String,
    @SerializedName("value") val value: String
)
