/*
 * Holds a response where a missing id or dateCreated reads as an empty string, while
 * superAggregator keeps null.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

data class CreateOrderResult(
    @SerializedName("id") private val _id: String?,
    @SerializedName("date_created") private val _dateCreated: String?,
    @SerializedName("super_aggregator") val superAggregator: Boolean?
) {
    val id: String
        get() = _id ?: ""
    val dateCreated: String
        get() = _dateCreated ?: ""
}
