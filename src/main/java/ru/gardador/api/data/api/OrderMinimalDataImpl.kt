/*
 * Wraps OrderMinimalData under the JSON key "data".
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class OrderMinimalDataImpl(
    @SerializedName("data") val data: OrderMinimalData
)
