/*
 * Wraps the "orders" array of a history response; a missing array reads as an empty list.
 */
package ru.gardador.api.data.api.history

import com.google.gson.annotations.SerializedName

data class OrderHistoryResult(
    @SerializedName("orders")
    private val _orders: List<OrderHistory>?
) {
    val orders: List<OrderHistory> get() = _orders.orEmpty()
}
