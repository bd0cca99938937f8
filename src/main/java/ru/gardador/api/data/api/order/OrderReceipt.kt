package ru.gardador.api.data.api.order

import com.google.gson.annotations.SerializedName

/**
 * A receipt of a finished order: the page it is shown on.
 */
data class OrderReceipt(@SerializedName("url") val url: String? = null)
