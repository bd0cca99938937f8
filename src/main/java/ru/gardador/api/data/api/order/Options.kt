/*
 * Holds the class_auto option, and a missing value reads as "1". DEFAULT sets an empty string,
 * which classAuto returns as is instead of "1".
 */
package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

data class Options(
    @SerializedName("class_auto") private val _classAuto: String? = null
){
    val classAuto: String
        get() = _classAuto ?: "1"

    companion object{
        @JvmStatic
        val DEFAULT: Options
            get() = Options(
                _classAuto = ""
            )
        @JvmStatic
        val DEBUG: Options
            get() = Options(
                _classAuto = "1"
            )
    }
}
