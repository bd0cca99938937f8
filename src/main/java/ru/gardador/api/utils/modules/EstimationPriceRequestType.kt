/*
 * Captures the full generic BaseRespond of EstimationPrices type so Gson can parse price replies.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.EstimationPrices

internal class EstimationPriceRequestType: TypeToken<BaseRespond<EstimationPrices>>()
