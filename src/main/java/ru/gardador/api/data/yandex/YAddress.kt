/*
 * Gson-mapped address of a geocoder result: a missing formatted string reads as an empty string,
 * and missing components read as an empty list.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

data class YAddress @JvmOverloads constructor(
        @SerializedName("formatted") private val _formatted: String? = null,
        @SerializedName("Components") private val _components: List<YComponentItem>? = null
) {
    val formatted: String
        get() = _formatted ?: ""

    val components: List<YComponentItem>
        get() = _components ?: emptyList()
}
