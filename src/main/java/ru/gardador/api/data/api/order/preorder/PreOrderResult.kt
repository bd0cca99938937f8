/*
 * Wraps the list of pre-orders read from the "orders" field and returns an empty list when that
 * field is missing.
 */
package ru.gardador.api.data.api.order.preorder

import com.google.gson.annotations.SerializedName

/**
 * Предварительные заказы
 */
data class PreOrderResult(@SerializedName("orders") private val _orders: List<PreOrder>?) {
	val orders: List<PreOrder>
		get() = _orders.orEmpty()
	
	companion object {
		val DEBUG: PreOrderResult
			get() = PreOrderResult(listOf(PreOrder.DEBUG))
	}
}
