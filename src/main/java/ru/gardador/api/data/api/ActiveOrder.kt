/*
 * Maps an active order from Gson JSON, and its public getters replace any missing field with an
 * empty string or a default GeoPointD.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.GeoPointD

data class ActiveOrder(
    @SerializedName("order_status") private val _orderStatus: String?,
    @SerializedName("order_id") private val _orderId: String?,
    @SerializedName("driver_geopoint") private val _driverGeoPoint: GeoPointD?
) {
    val driverGeoPoint: GeoPointD get() = _driverGeoPoint ?: GeoPointD()
    val orderStatus: String get() = _orderStatus ?: ""
    val orderId: String get() = _orderId ?: ""
}
