/*
 * Builds a suspend collector for the invite text response. The text is stored before the blank
 * check, so a missing result also overwrites the saved text with "". The text is then shared or a
 * failure toast is shown, and the loading flag is cleared on both paths.
 */
package ru.gardador.design.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.sharePromo

// Saves the invite text for the given promo code and shares it, or reports a failure.
internal fun preloadShareCollector(
    promo: String,
    toastHost: ToastHost,
    context: Context,
    appSettingsDelegate: SettingUtils,
    isLoading: MutableState<Boolean>
): suspend (BaseRespond<PromoShareText>) -> Unit = { respond ->
    var appSettings by appSettingsDelegate

    val inviteText = respond.result?.getShareText(promo) ?: ""

    appSettings = appSettings.apply { this.inviteText = inviteText }


    if (inviteText.isBlank()) {
        // This runs when the result is null, when getShareText returns null, or when the text is
        // blank.
        toastHost.show("Не удалось создать ссылку приглашение")
    } else {
        context.sharePromo(inviteText)
    }
    isLoading.value = false
}
