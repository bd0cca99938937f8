/*
 * User record mapped by Gson; @JvmOverloads gives Java callers constructors that can skip trailing
 * defaulted fields.
 */
package ru.gardador.api.data.api.user

import com.google.gson.annotations.SerializedName

data class UserInfo @JvmOverloads constructor(
    @SerializedName("email") var email: String = "",
    @SerializedName("name") var name: String = "",
    @SerializedName("login") private val _userLogin: String? = null,
) {
    /**
     * A null or absent JSON "login" reads here as an empty string.
     */
    val userLogin: String
        get() = _userLogin.orEmpty()
}
