/*
 * Builds a suspend collector for a promo code response. A missing or blank code ends the flow with
 * a failure toast. Otherwise the code is saved and the invite text request is collected with
 * preloadShareCollector, with PreloadShareErrorHandler handling its errors.
 */
package ru.gardador.design.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.SettingUtils

// Stores the received promo code, then loads and shares the invite text for it.
internal fun preloadAndShareCollector(
    toastHost: ToastHost,
    apiUtils: ApiUtils,
    isLoading: MutableState<Boolean>,
    appSettingsDelegate: SettingUtils,
    context: Context
): suspend (BaseRespond<PromoCodeData>) -> Unit = { respond ->
    var appSettings by appSettingsDelegate

    val promo = respond.result?.promoCode ?: ""

    if (promo.isBlank()) {
        // A null result, a null promoCode and a whitespace-only code all reach this branch,
        // because null becomes "" and isBlank covers them all.
        toastHost.show("Не удалось создать ссылку приглашение")
        // It is cleared here because no further request runs that could clear it.
        isLoading.value = false
    } else {
        // The assignment passes the updated object to the delegate's setter, so the new code is
        // written back through SettingUtils.
        appSettings = appSettings.apply { promoCode = promo }

        // Passing promo makes the invite text use the code just received. The loading flag stays
        // set until that collector or the error handler clears it.
        apiUtils.getInviteText()
            .onEach(preloadShareCollector(promo, toastHost, context, appSettingsDelegate, isLoading))
            .handleCatchAndCollect(PreloadShareErrorHandler(toastHost, isLoading))
    }
}
