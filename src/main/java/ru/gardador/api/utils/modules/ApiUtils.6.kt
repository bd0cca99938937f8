package ru.gardador.api.utils.modules

import dagger.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.CanUseCashback
import ru.gardador.api.data.api.history.OrderHistoryResult
import ru.gardador.api.defaultFlow

// Functions that return flows of API responses: order history, FCM token saving,
// activation email, order cancellation, card removal and the cashback check.
// Each one builds an authorized request, sends it on the IO dispatcher and emits the response.
@Module
class ApiUtils(
    internal val apiUrl: String
) {

    fun getOrdersHistory(): Flow<BaseRespond<OrderHistoryResult>> = defaultFlow {
        // apiUrl is joined without a separator, so it must end with "/" for these paths to form
        // valid URLs.
        val url = apiUrl + "order?action=getOrders"
        val request = buildRequestGet(url, true)

        // Only the send runs on Dispatchers.IO. Emit stays outside withContext, since emitting
        // from another context throws.
        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "getOrdersHistory") })
    }

    fun saveFcmToken(token: String): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=saveRegistrationId"
        val jsonBody = "{\"registration_id\": \"$token\"}"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "saveFcmToken") })
    }

    fun sendActivityEmail(): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/register/?action=activateEmail"
        val request = buildRequestPost(url, "", true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "sendActivityEmail") })
    }

    fun cancelOrder(orderId: String, cancelCode: Int = 2): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}order/$orderId?action=cancelOrder"
        // The code is sent as a JSON string, not a number, so the default 2 gives "code": "2".
        val jsonBody = "{ \"data\": { \"code\": \"$cancelCode\" } }"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "cancelOrder") })
    }

    fun removeCard(cardId: String): Flow<BaseRespond<String>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=deleteCard"
        // Strip a leading "<digit>_" prefix from the card id
        val fixCardId = cardId.replace(Regex("^\\d_"), "")
        // Only one digit plus underscore at the very start is removed: "3_abc" is sent as "abc",
        // but "12_abc" is sent unchanged.
        val jsonBody = "{\"card_id\": \"$fixCardId\"}"
        val request = buildRequestPost(url, jsonBody, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "removeCard") })
    }

    fun canUseCashback(): Flow<BaseRespond<CanUseCashback>> = defaultFlow {
        val url = "${apiUrl}client/cards/?action=getUseCashbackFunds"
        val request = buildRequestGet(url, true)

        emit(withContext(Dispatchers.IO) { sendRequest(request, this@ApiUtils, "canUseCashback") })
    }
}
