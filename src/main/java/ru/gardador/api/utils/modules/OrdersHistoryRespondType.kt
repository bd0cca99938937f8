/*
 * Gives Gson the parameterized BaseRespond<OrderHistoryResult> type for history responses.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.history.OrderHistoryResult

internal class OrdersHistoryRespondType: TypeToken<BaseRespond<OrderHistoryResult>>()
