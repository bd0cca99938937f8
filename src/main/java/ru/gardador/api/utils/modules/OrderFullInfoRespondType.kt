/*
 * Supplies Gson the full generic type BaseRespond<OrderFullInfo> for parsing order details.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.OrderFullInfo

internal class OrderFullInfoRespondType: TypeToken<BaseRespond<OrderFullInfo>>()
