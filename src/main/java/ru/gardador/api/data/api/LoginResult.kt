/*
 * Gson-mapped login response with login, name, email, promo code and token. Each field is nullable
 * from JSON, and its getter returns an empty string instead of null.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName

data class LoginResult(
    @SerializedName("login") private val _login: String?,
    @SerializedName("name") private val _name: String?,
    @SerializedName("email") private val _email: String?,
    @SerializedName("promo_code") private val _promoCode: String?,
    @SerializedName("token") private val _token: String?,
) {

    val login: String
        get() {
            return _login ?: ""
        }

    val email: String
        get() {
            return _email ?: ""
        }

    val name: String
        get() {
            return _name ?: ""
        }

    val promoCode: String
        get() {
            return _promoCode ?: ""
        }

    /**
     * A missing token reads as empty, so callers test for emptiness rather than null.
     */
    val token: String
        get() {
            return _token ?: ""
        }
}
