package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

/**
 * A missing collection reads as an empty one.
 */
data class YResponse @JvmOverloads constructor(
        @SerializedName("GeoObjectCollection") private val _collection: GeoObjectCollection? = null
) {
    val collection: GeoObjectCollection
        get() = _collection ?: GeoObjectCollection()
}
