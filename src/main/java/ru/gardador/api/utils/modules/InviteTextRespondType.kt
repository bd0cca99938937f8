/*
 * Captures BaseRespond<PromoShareText> as a runtime Type, which erasure would otherwise lose, for
 * Gson parsing.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText

internal class InviteTextRespondType: TypeToken<BaseRespond<PromoShareText>>()
