/*
 * Lets Gson build BaseRespond<PreOrderResult> with typed contents instead of generic maps.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.order.preorder.PreOrderResult

internal class PlannedOrdersRespondType: TypeToken<BaseRespond<PreOrderResult>>()
