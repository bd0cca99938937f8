/*
 * Describes one past order as read by Gson, with getters that give an empty string, or 0 for the
 * id, where a value is missing. Times arrive as text such as "14.02.2023 13:00". The S getters cut
 * out the clock part, and the format functions turn the full text into epoch milliseconds, falling
 * back to 0 when parsing fails.
 */
package ru.gardador.api.data.api.history

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import ru.gardador.api.utils.ExceptionCatcher

data class OrderHistory(

    /** Адрес отправления */
    @SerializedName("address_from")
    private val _addressFrom: String?,

    /** Адрес назначения  */
    @SerializedName("address_to")
    private val _addressTo: String?,

    /** Тариф */
    @SerializedName("calculation")
    private val _calculation: String?,

    /** ID тарифа */
    @SerializedName("calculation_id")
    private val _calculationId: String?,

    /** Имя класса */
    @SerializedName("class_auto_name")
    private val _classAutoName: String?,

    /** ID заказа */
    @SerializedName("id")
    private val _id: Int?,

    /** Итоговая цена */
    @SerializedName("price_client")
    private val _priceClient: String?,

    /** Рейтинг  */
    @SerializedName("rating")
    private val _rating: String?,

    /** Время окончания заказа  */
    @SerializedName("time_end")
    private val _timeEnd: String?,

    /** Время начала заказа  */
    @SerializedName("time_start")
    private val _timeStart: String?,

    /** Время подачи */
    @SerializedName("time_when")
    private val _timeWhen: String?,

    ) {
    val addressFrom: String get() = _addressFrom.orEmpty()

    val addressTo: String get() = _addressTo.orEmpty()

    val calculation: String get() = _calculation.orEmpty()

    val calculationId: String get() = _calculationId.orEmpty()

    val classAutoName: String get() = _classAutoName.orEmpty()

    /**
     * 0 stands for a missing id, so it can't be told apart from a real id of 0.
     */
    val id: Int get() = _id ?: 0

    val priceClient: String get() = _priceClient.orEmpty()

    val rating: String get() = _rating.orEmpty()

    val timeEnd: String get() = _timeEnd.orEmpty()

    val timeStart: String get() = _timeStart.orEmpty()

    val timeWhen: String get() = _timeWhen.orEmpty()

    /**
     * Takes the second space-separated piece: "14.02.2023 13:00" gives "13:00", while text without
     * a space, including the empty default, gives "".
     */
    val timeWhenS: String get() = timeWhen.split(" ").getOrElse(1) { "" }

    val timeEndS: String get() = timeEnd.split(" ").getOrElse(1) { "" }

    /**
     * Milliseconds since the epoch, read in the device's default time zone.
     */
    fun formatTimeWhen(): Long = format(timeWhen)

    fun formatTimeEnd(): Long = format(timeEnd)

    fun formatTimeStart(): Long = format(timeStart)

    /**
     * Creates a new formatter on each call. A ParseException from malformed or empty text is
     * caught, printed and turned into 0L, the same value a null parse result gives.
     */
    private fun format(date: String): Long = try {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            .parse(date)?.time ?: 0L
    } catch (e: Exception) {
        ExceptionCatcher.print(e)
        0L
    }

    companion object {
        @JvmStatic
        val DEBUG: OrderHistory
            get() = OrderHistory(
                _addressFrom = "Москва, Примерная улица, 1",
                _addressTo = "Москва, Тестовый проспект, 2",
                _calculation = "ООО «ПРИМЕР»",
                _calculationId = "5",
                _classAutoName = "Эконом",
                _id = 74726,
                _priceClient = "610",
                _rating = "5",
                _timeEnd = "14.02.2023 13:01",
                _timeStart = "14.02.2023 13:01",
                _timeWhen = "14.02.2023 13:00",
            )
    }
}
