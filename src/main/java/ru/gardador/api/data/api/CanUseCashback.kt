/*
 * Reads the use_cashback_funds flag, treating a missing value as false.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class CanUseCashback(
    @SerializedName("use_cashback_funds") private val _useCashbackFunds: Boolean? = null
) {
    val useCashbackFunds: Boolean get() = _useCashbackFunds ?: false
}
