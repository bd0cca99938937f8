/*
 * Holds the signed-in user's mutable app settings as a data class. The factory fills the account
 * fields from a login result plus a phone number supplied separately. Position, address,
 * welcome-screen, support-phone, comment and payment fields keep their defaults.
 */
package ru.gardador.api.data

import ru.gardador.api.data.api.LoginResult
import ru.gardador.api.data.api.address.AddressData

data class AppSettings(
    var userName: String,
    var userEmail: String,
    var token: String,
    var promoCode: String,
    var login: String,
    var userPhone: String,
    var lastUserPosition: GeoPoint = GeoPoint(),
    var lastUserPositionAddress: AddressData = AddressData.DEFAULT,
    var skipWelcomeScreen: Boolean = false,
    var supportPhone: String = "",
    var inviteText: String,
    var showHintDialogOrderInfo: Boolean,
    var showHintDialogAggregatorInfo: Boolean,
    var lastAddressLocation: GeoPoint = GeoPoint(),
    var userComments: Set<String> = setOf(),
    var selectedUserPaymentId: String = "",
) {
    companion object {
        @JvmStatic
        fun fromUserData(data: LoginResult, userPhone: String): AppSettings {
            // inviteText starts empty and both hint-dialog flags start true, so a user who has
            // just logged in sees the order and aggregator hints.
            return AppSettings(
                userName = data.name,
                userEmail = data.email,
                token = data.token,
                promoCode = data.promoCode,
                login = data.login,
                userPhone = userPhone,
                inviteText = "",
                showHintDialogOrderInfo = true,
                showHintDialogAggregatorInfo = true,
            )
        }
    }
}
