/*
 * Type token for OrderMinimalDataImpl, which gives Gson the type to deserialize into.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.OrderMinimalDataImpl

internal class EstimationPriceType : TypeToken<OrderMinimalDataImpl>()
