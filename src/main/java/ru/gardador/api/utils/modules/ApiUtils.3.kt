package ru.gardador.api.utils.modules

import dagger.Module
import kotlinx.coroutines.flow.Flow
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.data.api.aggregator.AggregatorResultData
import ru.gardador.api.data.api.promo.PromoShareText
import ru.gardador.api.data.api.support.FaqData
import ru.gardador.api.data.api.support.SupportPhone
import ru.gardador.api.data.api.support.SupportProblem
import ru.gardador.api.defaultFlow

@Module
class ApiUtils(val apiUrl: String) {

    fun getFaqInfo(): Flow<BaseRespond<List<FaqData>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getFaq", true)
            emit(sendRequest(request, this@ApiUtils, "getFaqInfo"))
        }
    }

    fun getSupportPhone(): Flow<BaseRespond<SupportPhone>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getSupportPhone", true)
            emit(sendRequest(request, this@ApiUtils, "getSupportPhone"))
        }
    }

    fun getFavouriteAddresses(): Flow<BaseRespond<List<FavouriteAddress>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/address?action=getFavoriteAddress", true)
            emit(sendRequest(request, this@ApiUtils, "getFavouriteAddresses"))
        }
    }

    fun getSupportProblems(): Flow<BaseRespond<List<SupportProblem>>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/messages/?action=getProblems", true)
            emit(sendRequest(request, this@ApiUtils, "getSupportProblems"))
        }
    }

    fun getAggregators(orderId: String): Flow<BaseRespond<AggregatorResultData>> {
        // The public overload always passes a null partner, so its requests never carry
        // partner_id.
        return getAggregators(orderId, null)
    }

    private fun getAggregators(
        orderId: String,
        partnerId: String?
    ): Flow<BaseRespond<AggregatorResultData>> {
        return defaultFlow {
            val url = "${apiUrl}order/?action=getPartnersEstimationPrices&order_id=$orderId"
            // partner_id is appended only when partnerId is non-null and always follows order_id;
            // order "7" with partner "3" ends in "&order_id=7&partner_id=3".
            val request = buildRequestGet(if (partnerId == null) url else "$url&partner_id=$partnerId", true)
            emit(sendRequest(request, this@ApiUtils, "getAggregators"))
        }
    }

    fun getInviteText(): Flow<BaseRespond<PromoShareText>> {
        return defaultFlow {
            val request = buildRequestGet("${apiUrl}client/promocodes/?action=getInviteText", true)
            emit(sendRequest(request, this@ApiUtils, "getInviteText"))
        }
    }
}
