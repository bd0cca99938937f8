/*
 * Wraps one OrderData under the JSON key "data" for Gson.
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

data class OrderDataImpl(
    @SerializedName("data")
    val `data`: OrderData
)
