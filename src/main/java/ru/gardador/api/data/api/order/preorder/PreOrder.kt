/*
 * Maps one pre-order from JSON through Gson. Each nullable backing field is exposed through a
 * getter that substitutes an empty string, so callers never receive null for any field.
 */
package ru.gardador.api.data.api.order.preorder

import com.google.gson.annotations.SerializedName

data class PreOrder(
		@SerializedName("address_from") private val _addressFrom: String?,
		@SerializedName("address_to") private val _addressTo: String?,
		@SerializedName("calculation") private val _calculation: String?,
		@SerializedName("id") private val _id: String?,
		@SerializedName("time_when") private val _timeWhen: String?
) {
	val addressFrom: String
		get() = _addressFrom.orEmpty()
	
	val addressTo: String
		get() = _addressTo.orEmpty()
	
	val calculation: String
		get() = _calculation.orEmpty()
	
	val id: String
		get() = _id.orEmpty()
	
	val timeWhen: String
		get() = _timeWhen.orEmpty()
	
	companion object {
		// This is a sample pre-order with fixed addresses, calculation, id and time. A new
		// instance is built on every access.
		val DEBUG: PreOrder
			get() = PreOrder(
					"Примерная улица, 1",
					_addressTo = "Примерная улица, 1",
					_calculation = "ООО «ПРИМЕР»",
					_id = "75004",
					_timeWhen = "Сегодня 20:17"
			)
	}
}
