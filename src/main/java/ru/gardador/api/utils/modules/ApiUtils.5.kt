package ru.gardador.api.utils.modules

import dagger.Module
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.defaultFlow

/**
 * apiUrl is joined to each path with no separator, so it must end with a slash: a base of
 * ".../api/" gives ".../api/order/42".
 */
@Module
class ApiUtils(
	private val apiUrl: String
) {

	fun changeUserName(newName: String): Flow<BaseRespond<String?>> = defaultFlow {
		// JSONObject.quote adds the surrounding quotes and escapes the text, so a name like Ann
		// "A" is sent as "Ann \"A\"" and the body stays valid JSON.
		val request = buildRequestPost("${apiUrl}client/register/?action=changeName", """{"name": ${JSONObject.quote(newName)}}""", true)
		emit(sendRequest(request, "changeUserName"))
	}

	fun rateOrder(orderId: String, rate: Float): Flow<BaseRespond<String?>> = defaultFlow {
		emit(rateOrderRequest(orderId, rate))
	}

	fun changeUserEmail(newEmail: String): Flow<BaseRespond<String?>> = defaultFlow {
		val request = buildRequestPost("${apiUrl}client/register/?action=changeEmail", """{"email": ${JSONObject.quote(newEmail)}}""", true)
		emit(sendRequest(request, "changeUserEmail"))
	}

	fun addFavouriteAddress(address: FavouriteAddress): Flow<BaseRespond<FavouriteAddressResult?>> = defaultFlow {
		val request = buildRequestPost("${apiUrl}client/address/?action=addFavoriteAddress", """{"data": ${address.toJson(false)}}""", true)
		emit(sendRequest(request, "addFavouriteAddress"))
	}

	fun updateFavouriteAddress(address: FavouriteAddress): Flow<BaseRespond<FavouriteAddressResult?>> = defaultFlow {
		val request = buildRequestPost("${apiUrl}client/address/?action=updateFavoriteAddress", """{ "address_id": "${address.id}", "data": ${address.toJson(false)}}""", true)
		emit(sendRequest(request, "updateFavoriteAddress"))
	}

	fun removeFavouriteAddress(addressId: String): Flow<BaseRespond<String?>> = defaultFlow {
		// quote yields the whole JSON string literal, so the template writes no quotes around it.
		val request = buildRequestPost("${apiUrl}client/address/?action=deleteFavoriteAddress", """{"address_id": ${JSONObject.quote(addressId)}}""", true)
		emit(sendRequest(request, "removeFavouriteAddress"))
	}

	fun getOrderFullInfo(orderId: String): Flow<BaseRespond<OrderFullInfo?>> = defaultFlow {
		val request = buildRequestGet("${apiUrl}order/$orderId", true)
		emit(sendRequest(request, "getOrderFullInfo"))
	}

}
