/*
 * Type token preserving BaseRespond<CreateOrderResult> for Gson; createOrderSendRequest uses it to
 * parse order-creation replies.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.CreateOrderResult

internal open class CreateOrderSendRequestType : TypeToken<BaseRespond<CreateOrderResult>>()
