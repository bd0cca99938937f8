/*
 * Holds the Gson-mapped arrival time, giving an empty string when the field is absent.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class DriverArrivalTime(
    @SerializedName("arrival_time") private val _arrivalTime: String?,
) {

    val arrivalTime: String
        get() {
            return _arrivalTime ?: ""
        }


}
