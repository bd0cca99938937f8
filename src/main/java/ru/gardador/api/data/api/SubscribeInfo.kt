/*
 * Maps a subscription name and date from JSON into non-null strings and derives a SubscribeType
 * from the name.
 */
package ru.gardador.api.data.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.enums.SubscribeType

@Keep
data class SubscribeInfo @JvmOverloads constructor(
    @SerializedName("name")
    private val _name: String? = null,

    @SerializedName("date")
    private val _date: String? = null
) {
    val date
        get() = _date ?: ""
    val name
        get() = _name ?: ""

    /**
     * Matching ignores case, so "PREMIUM" or "premium" yields Premium; any other name, or a
     * missing one, yields None.
     */
    val type
        get() = name.lowercase().let {
            when {
                it.contentEquals("Premium", true) -> SubscribeType.Premium
                it.contentEquals("Basic", true) -> SubscribeType.Basic
                it.contentEquals("Lite", true) -> SubscribeType.Lite
                else -> SubscribeType.None
            }
        }
}
