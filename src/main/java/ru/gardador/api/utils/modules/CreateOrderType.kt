/*
 * Gson type token for a bare OrderDataImpl, not wrapped in BaseRespond.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.order.OrderDataImpl

internal open class CreateOrderType : TypeToken<OrderDataImpl>() {

}
