/*
 * Order options; classAuto defaults to 1 when the object is built in Kotlin without that argument.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class OrderOptions(
    @SerializedName("class_auto") val classAuto: Int = 1
)
