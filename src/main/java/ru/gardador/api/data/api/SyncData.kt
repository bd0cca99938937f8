/*
 * Holds the sync response that Gson fills in. Its nullable raw fields stay private, and getters
 * expose them with defaults: an empty string, an empty list, a default SubscribeInfo or 0. Order
 * status is first resolved for a given order id. The result is then turned into a Russian label by
 * statusToString or into an OrderStatus by processStatus.
 */
package ru.gardador.api.data.api

import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.enums.OrderStatus
import ru.gardador.api.data.enums.processStatus

data class SyncData(
    @SerializedName("arrival_time_min")
    private val _arrivalTimeMin: String?,
    @SerializedName("order_status")
    val orderStatus: Int?,
    @SerializedName("order_id")
    private val _orderId: String?,
    @SerializedName("active_orders")
    private val _activeOrders: List<ActiveOrder>?,
    @SerializedName("bonus_balance")
    private val _bonusBalance: String?,
    @SerializedName("subscription")
    private val _subscribeInfo: SubscribeInfo?,
    @SerializedName("info_message")
    private val _infoMessage: String?,
    @SerializedName("bonus_balance_text")
    private val _bonusBalanceText: String?,
    @SerializedName("bonus_support_balance")
    private val _bonusSupportBalance: String?,
) {
    val infoMessage get() = _infoMessage ?: ""
    val subscribeInfo get() = _subscribeInfo ?: SubscribeInfo()
    val orderId get() = _orderId ?: ""
    val activeOrders get() = _activeOrders ?: emptyList()
    val arrivalTimeMin get() = _arrivalTimeMin ?: ""
    val bonusBalance get() = _bonusBalance ?: ""
    val bonusBalanceText get() = _bonusBalanceText ?: ""
    /**
     * A missing or non-numeric value becomes 0, so "15" gives 15 and "abc" gives 0.
     */
    val bonusSupportBalance get() = _bonusSupportBalance?.toIntOrNull() ?: 0

    /**
     * Codes 1 and 31 share one label, and a null status falls into the else branch.
     */
    fun statusToString(orderId: String) = when (getCurrentStatus(orderId)) {
        0 -> "Ничего"
        1 -> "Поиск водителя"
        31 -> "Поиск водителя"
        3 -> "Ожидает водителя"
        4 -> "Ожидает клиента"
        5 -> "Клиент в машине"
        6 -> "Завершен"
        7 -> "Выполнен"
        8 -> "Отменен"
        14 -> "Опрос водителя"
        21 -> "Предзаказ"
        22 -> "Предзаказ, водитель назначен"
        23 -> "Предзаказ, ожидаем подтверждения"
        24 -> "Предзаказ, подтвержден"
        25 -> "Предзаказ, ожидаем подтверждения выезда"
        26 -> "Предзаказ, ожидаем выезд к клиенту"
        27 -> "Ожидает начала выполнения"
        30 -> "Ожидает оценки заказа"
        else -> "Неизвестно"
    }

    // Status of the matching active order, falling back to the top-level order status
    private fun getCurrentStatus(orderId: String): Int? {
        if (orderId.isBlank()) return orderStatus
        // Recursing with "" ends after one step, because a blank id returns orderStatus straight
        // away.
        if (activeOrders.isEmpty()) return getCurrentStatus("")
        val currentOrder = activeOrders.firstOrNull { it.orderId == orderId }
        // If no order matches, or its status string isn't numeric, the top-level orderStatus is
        // used instead, so "x" gives the top-level value.
        return currentOrder?.orderStatus?.toIntOrNull() ?: getCurrentStatus("")
    }

    /**
     * A null resolved status is passed unchanged to processStatus.
     */
    fun statusEnum(orderId: String): OrderStatus = processStatus(getCurrentStatus(orderId))
}
