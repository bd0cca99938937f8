/*
 * Gson-mapped address part made of a kind tag and a name, each read as an empty string when the
 * JSON field is absent.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

data class YComponentItem @JvmOverloads constructor(
    @SerializedName("kind") private val _kind: String? = null,
    @SerializedName("name") private val _name: String? = null
)
{
    val kind: String
        get() = _kind ?: ""
    val name: String
        get() = _name ?: ""
}
