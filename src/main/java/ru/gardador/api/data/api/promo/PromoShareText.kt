/*
 * Joins the invite message with a promo code, using an empty invite when the field is missing.
 */
package ru.gardador.api.data.api.promo

import com.google.gson.annotations.SerializedName

data class PromoShareText(@SerializedName("invite") private val _invite: Invite? = null) {
	val invite: Invite
		get() = _invite ?: Invite()
	
	/**
	 * For example, the message "Join" and the code "ABC" give "Join ABC".
	 */
	fun getShareText(promoCode: String): String = "${invite.message} $promoCode"
}
