/*
 * Captures the generic BaseRespond of PromoShareText type so Gson can deserialize invite text
 * replies.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.promo.PromoShareText

internal class InviteTextRequestType: TypeToken<BaseRespond<PromoShareText>>()
