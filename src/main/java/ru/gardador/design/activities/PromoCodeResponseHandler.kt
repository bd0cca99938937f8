/*
 * A 401 status shows a re-login toast and exits the profile; any other status saves the returned
 * promo code into settings.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R

internal fun handlePromoCodeResponse(
    activity: ActivityMain,
    toastHost: ToastHost,
    respond: BaseRespond<PromoCodeData>
) {
    when (respond.status) {
        401 -> {
            toastHost.show(R.string.relogin_to_app)
            activity.exitFromProfile()
        }

        else -> respond.result?.also { promoData ->
            if (promoData.promoCode.isNotBlank()) {
                // Only non-blank codes are applied, so a blank code or a null result leaves the
                // saved promo code as it was.
                activity.settingUtils.applySettings { promoCode = promoData.promoCode }
            }
        }
    }
}
