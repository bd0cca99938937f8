/*
 * Gson-mapped collection of geocoder results whose getters turn a missing JSON field into an empty
 * list or a default-constructed metadata object, so callers never get null.
 */
package ru.gardador.api.data.yandex

import com.google.gson.annotations.SerializedName

data class GeoObjectCollection @JvmOverloads constructor(
        @SerializedName("featureMember") private val _featureMember: List<YFeatureMember>? = null,
        @SerializedName("metaDataProperty") private val _metadata: YMetadata? = null
) {
    val featureMember: List<YFeatureMember>
        get() = _featureMember ?: emptyList()

    val metadata: YMetadata
        get() = _metadata ?: YMetadata()

}
