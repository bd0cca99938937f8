/*
 * Builds the add-rate POST, sends it on the IO dispatcher and hands the single result to a
 * collector. rateOrderRequest captures that one emission as its return value.
 */
package ru.gardador.api.utils.modules

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import ru.gardador.api.data.api.BaseRespond
import kotlin.math.roundToInt

internal suspend fun ApiUtils.rateOrderCollect(collector: FlowCollector<BaseRespond<String>>, orderId: String, value: Float) {
    // orderId is inserted without quotes or escaping, so it must already be JSON number text. The
    // rate is rounded first, so 3.6 becomes 4.
    val json = "{ \"order_id\": $orderId, \"rate\": ${value.roundToInt()}, \"custom_comment\": \"\"}"
    val requestUrl = "${apiUrl}client/drivers/?action=addRate"

    val request = buildRequestPost(requestUrl, json, true)

    val respond = withContext(Dispatchers.IO) { rateOrderSendRequest(request, "rateOrder") }

    collector.emit(respond)
}

/**
 * The body of ApiUtils.rateOrder: the one response that rateOrderCollect emits.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun ApiUtils.rateOrderRequest(orderId: String, rate: Float): BaseRespond<String?> {
    // This default stays only if the collector is never called.
    var respond: BaseRespond<String?> = BaseRespond.error()
    rateOrderCollect({ respond = it as BaseRespond<String?> }, orderId, rate)
    return respond
}
