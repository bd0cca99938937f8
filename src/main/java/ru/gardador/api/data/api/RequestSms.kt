/*
 * Gson-serialized SMS request body; timestamp and sign must be supplied, while type and
 * countryCode have defaults.
 */
package ru.gardador.api.data.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestSms(
    @SerializedName("type")
    var type: String = "C",
    @SerializedName("country_code")
    var countryCode: Int = 7,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("sign")
    val sign: String
)
