/*
 * Models one taxi-company offer that Gson fills from the JSON keys named in the annotations. Text
 * fields live in nullable private properties and reach callers only through getters that turn null
 * into an empty string. clear() resets the instance in place, and the companion builds a filled
 * sample (DEBUG) and an emptied one (DEFAULT) from it.
 */
package ru.gardador.api.data.api.aggregator

import com.google.gson.annotations.SerializedName
import ru.gardador.api.interfaces.ICleanable

data class AggregatorData(

    /** Коэффициент */
    @SerializedName("multiplier")
    var multiplier: Boolean,

    /** Время подачи */
    @SerializedName("arrival_time")
    private var _arrivalTime: String?,

    /** Наличка */
    @SerializedName("cash_available")
    var cashAvailable: Boolean,

    /** Логотип  */
    @SerializedName("logo")
    private var _logo: String?,

    /** Название таксопарка */
    @SerializedName("name")
    private var _name: String?,

    /** Старая цена */
    @SerializedName("old_price")
    private var _oldPrice: String?,

    /** Статус заказа  */
    @SerializedName("order_status_id")
    private var _orderStatusId: String?,

    /** Статус заказа  */
    @SerializedName("order_status_name")
    private var _orderStatusName: String?,

    /** ID таксопарка */
    @SerializedName("partner_id")
    private var _partnerId: String?,

    /** Новая цена */
    @SerializedName("price")
    private var _price: String?,

    ) : ICleanable {

    /**
     * Gson can leave a field null when its key is missing or null in the JSON, so each getter
     * below substitutes an empty string.
     */
    val partnerId: String get() = _partnerId.orEmpty()

    val price: String get() = _price.orEmpty()

    val oldPrice: String get() = _oldPrice.orEmpty()

    val arrivalTime: String get() = _arrivalTime.orEmpty()

    val name: String get() = _name.orEmpty()

    val logo: String get() = _logo.orEmpty()

    val orderStatusId: String get() = _orderStatusId.orEmpty()

    val orderStatusName: String get() = _orderStatusName.orEmpty()

    /**
     * Mutates this object: both flags become false and every backing field null, so afterwards
     * each String getter returns an empty string.
     */
    override fun clear() {
        multiplier = false
        cashAvailable = false
        _partnerId = null
        _price = null
        _oldPrice = null
        _arrivalTime = null
        _name = null
        _logo = null
        _orderStatusId = null
        _orderStatusName = null
    }

    companion object {
        /**
         * This is a getter, not a stored value, so every access builds a new instance.
         */
        @JvmStatic
        val DEBUG: AggregatorData
            get() = AggregatorData(
                multiplier = false,
                _arrivalTime = "3",
                cashAvailable = true,
                _logo = "http://dev.example/local/templates/client.app.main/img/partners/18.jpg",
                _name = "Такси Пример",
                _oldPrice = "96",
                _orderStatusId = "0",
                _orderStatusName = "",
                _partnerId = "18",
                _price = "96"
            )

        /**
         * Only a freshly built DEBUG object is cleared, so no instance held elsewhere is touched.
         */
        @JvmStatic
        val DEFAULT: AggregatorData get() = DEBUG.also(AggregatorData::clear)
    }

}
