package ru.gardador.design.screens

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText
import ru.gardador.api.utils.modules.SettingUtils

// Saves the invite text built for the stored promo code.
internal fun shareTextCollector(
    appSettingsDelegate: SettingUtils
): suspend (BaseRespond<PromoShareText>) -> Unit = { respond ->
    var appSettings by appSettingsDelegate

    val shareText = respond.result?.getShareText(appSettings.promoCode)
    if (shareText != null) appSettings = appSettings.apply { inviteText = shareText }
}
