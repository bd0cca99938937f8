/*
 * Builds the invite text from the response and the stored promo code and saves it to settings.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText

internal fun handlePromoShareResponse(
    activity: ActivityMain,
    respond: BaseRespond<PromoShareText>
) {
    // A null result gives an empty string, which still replaces inviteText.
    val text: String = respond.result?.getShareText(activity.appSettings.promoCode).orEmpty()
    activity.settingUtils.applySettings { inviteText = text }
}
