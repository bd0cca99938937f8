/*
 * Gson-mapped price estimate with a runtime, a list of PriceData and a route as nested float
 * lists. Each getter replaces a missing field with an empty string or an empty list.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class EstimationPrices(
    @SerializedName("runtime") private val _runtime: String?,
    @SerializedName("prices") private val _prices: List<PriceData>?,
    @SerializedName("route") private val _route: List<List<Float>>?,
) {


    val route: List<List<Float>>
        get() {
            return _route ?: emptyList()
        }

    val runtime: String
        get() {
            return _runtime ?: ""
        }

    val prices: List<PriceData>
        get() {
            return _prices ?: emptyList()
        }

}
