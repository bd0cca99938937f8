/*
 * Wraps a server response with a status code, a typed result and messages, and also builds local
 * failures tagged with the parsing, unknown-host or timeout codes. Success means the status is
 * exactly 200, and a missing status reads as 500, so it counts as a failure.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class BaseRespond<T>(
    @SerializedName("status") private val _status: Int?,
    @SerializedName("result") var result: T?,
    @SerializedName("messages") private val _messages: List<String>?
) {
    companion object {
        const val STATUS_ERROR_PARSING: Int = 1000
        const val STATUS_ERROR_UNKNOWN_HOST = 2000
        const val STATUS_ERROR_TIMEOUT = 3000

        /**
         * Builds a failed response with a null result, and with no arguments the status is 1000
         * and the only message is the default text.
         */
        @JvmStatic fun <T> error(
            statusCode: Int = STATUS_ERROR_PARSING,
            message: String = "Сбой в системе",
        ): BaseRespond<T> = BaseRespond(
            _status = statusCode,
            _messages = listOf(message),
            result = null
        )
    }

    val status: Int get() = _status ?: 500

    val messages: List<String> get() = _messages ?: emptyList()

    val isSuccess: Boolean get() = status == 200

    val isFail: Boolean get() = !isSuccess

    /** The same as the properties, for callers that write them as calls. */
    @JvmName("isSuccessCall") fun isSuccess(): Boolean = isSuccess

    @JvmName("isFailCall") fun isFail(): Boolean = isFail

    @JvmOverloads
    fun getErrorMessage(defaultValue: String = "Произошла ошибка"): String {
        // Falls back to the default when the messages list is empty or absent.
        return messages.firstOrNull() ?: defaultValue
    }

}
