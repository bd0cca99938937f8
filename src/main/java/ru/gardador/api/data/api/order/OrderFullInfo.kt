/*
 * Represents one order: Gson reads it from JSON and Room stores it in the list_orders table. Each
 * server field is kept in a nullable backing property, and a matching non-null getter returns an
 * empty string, an empty list or a new default object in place of null. Derived getters format the
 * distance, pick the first receipt and take the time part of the local order time. toOrderHistory
 * copies a subset of fields into an OrderHistory, and clear resets an instance so that its id of 0
 * marks it as a loading placeholder. The companion builds a fixed sample order and derives cleared
 * and driverless copies from it.
 */
package ru.gardador.api.data.api.order

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.gardador.api.data.api.history.OrderHistory
import ru.gardador.api.formatDots
import ru.gardador.api.interfaces.ICleanable

@Entity(tableName = "list_orders")
data class OrderFullInfo(
    @SerializedName("address_to")
    @ColumnInfo(name = "address_to")
    @JvmField var _addressTo: List<AddressTo>?,
    @SerializedName("address_from")
    @ColumnInfo(name = "address_from")
    @JvmField var _addressFrom: AddressFrom?,
    @SerializedName("calculation")
    @ColumnInfo(name = "calculation")
    @JvmField var _calculation: String?,
    @SerializedName("calculation_id")
    @ColumnInfo(name = "calculation_id")
    @JvmField var _calculationId: String?,
    @SerializedName("calculation_type")
    @ColumnInfo(name = "calculation_type")
    @JvmField var _calculationType: String?,
    @SerializedName("change_address_available")
    @ColumnInfo(name = "change_address_available")
    var changeAddressAvailable: Boolean,
    @SerializedName("class_auto_name")
    @ColumnInfo(name = "class_auto_name")
    @JvmField var _classAutoName: String?,
    @SerializedName("driver")
    @ColumnInfo(name = "driver")
    @JvmField var _driver: Driver?,
    @SerializedName("id")
    @PrimaryKey
    var id: Int,
    @SerializedName("km")
    @JvmField var _kmInternal: String?,
    @SerializedName("options")
    @ColumnInfo(name = "options")
    @JvmField var _options: Options?,
    @SerializedName("pay_time_wait")
    @ColumnInfo(name = "pay_time_wait")
    @JvmField var _payTimeWait: String?,
    @SerializedName("price_client")
    @ColumnInfo(name = "price_client")
    @JvmField var _priceClient: String?,
    @SerializedName("rating")
    @ColumnInfo(name = "rating")
    @JvmField var _rating: Rating?,
    @SerializedName("runtime")
    @ColumnInfo(name = "runtime")
    @JvmField var _runtime: String?,
    @SerializedName("status_id")
    @ColumnInfo(name = "status_id")
    @JvmField var _statusId: String?,
    @SerializedName("time_end_local")
    @ColumnInfo(name = "time_end_local")
    @JvmField var _timeEndLocal: String?,
    @SerializedName("time_start_local")
    @ColumnInfo(name = "time_start_local")
    @JvmField var _timeStartLocal: String?,
    @SerializedName("time_when")
    @ColumnInfo(name = "time_when")
    @JvmField var _timeWhen: String?,
    @SerializedName("time_when_local")
    @ColumnInfo(name = "time_when_local")
    @JvmField var _timeWhenLocal: String?,
    @SerializedName("receipts")
    @ColumnInfo(name = "receipts")
    @JvmField var _receipts: List<OrderReceipt>?,
    @SerializedName("price")
    @ColumnInfo(name = "price")
    @JvmField var _price: String? = ""
) : ICleanable {
    // Marked @Ignore, so it is not a Room column. It is only set in code, as the sample builder
    // does.
    @Ignore
    @Expose(deserialize = false, serialize = false)
    var arrivalTime: String? = ""

    // Each fallback getter below builds a new default object on every call while the backing field
    // is null. Changes made to the returned object are therefore not kept in the order.
    val addressFrom: AddressFrom
        get() = _addressFrom ?: AddressFrom()

    val calculation: String
        get() = _calculation ?: ""
    val calculationId: String
        get() = _calculationId ?: ""
    val calculationType: String
        get() = _calculationType ?: ""
    val classAutoName: String
        get() = _classAutoName ?: ""
    val kmInternal: String
        get() = _kmInternal ?: ""
    val options: Options
        get() = _options ?: Options()
    val payTimeWait: String
        get() = _payTimeWait ?: ""
    val priceClient: String
        get() = _priceClient ?: ""
    val rating: Rating
        get() = _rating ?: Rating()
    val runtime: String
        get() = _runtime ?: ""
    val statusId: String
        get() = _statusId ?: ""
    val timeEndLocal: String
        get() = _timeEndLocal ?: ""
    val timeStartLocal: String
        get() = _timeStartLocal ?: ""
    val timeWhen: String
        get() = _timeWhen ?: ""
    val timeWhenLocal: String
        get() = _timeWhenLocal ?: ""
    val driver: Driver
        get() = _driver ?: Driver()
    val price: String
        get() = _price ?: ""
    val receipts: List<OrderReceipt>
        get() = _receipts ?: listOf()
    val addressTo: List<AddressTo>
        get() = _addressTo ?: listOf()

    // A null backing value reads as "0.0" without formatting. Any other value, including an empty
    // string, is passed through formatDots(2) on every read. The setter stores the raw value, so
    // clear() leaves an empty string to be formatted later.
    var km: String
        get() = _kmInternal?.formatDots(2) ?: "0.0"
        set(value) {
            _kmInternal = value
        }
    val parkName: String
        get() = driver.autoparkName
    // Takes the last space-separated token, so "14.02.2023 13:00" yields "13:00". An empty
    // timeWhenLocal splits into one empty token and yields "".
    val timeWhenForMini: String
        get() = timeWhenLocal.split(" ").lastOrNull() ?: ""
    val receipt: OrderReceipt?
        get() = receipts.firstOrNull()

    // Decides from a blank driver name rather than from _driver being null. A driver object whose
    // name is blank therefore also counts as no driver.
    fun driverIsNull(): Boolean {
        return driver.name.isBlank()
    }

    fun hasDriver(): Boolean = !driverIsNull()

    // Only the first destination is copied, and an empty destination list gives "". The arguments
    // are positional, so their order must match the OrderHistory constructor.
    fun toOrderHistory(): OrderHistory {
        val from = addressFrom.address
        val to = addressTo.firstOrNull()?.address ?: ""
        val calc = calculation
        val calcId = calculationId
        val className = classAutoName
        val idNew = id
        val price = priceClient
        val rated = rating.rated
        val timeClose = timeEndLocal
        val timeStart = timeStartLocal
        val timeWhenLocal = timeWhenLocal
        return OrderHistory(
            from,
            to,
            calc,
            calcId,
            className,
            idNew,
            price,
            rated,
            timeClose,
            timeStart,
            timeWhenLocal
        )
    }

    // True exactly when the id is 0, which is the value clear() assigns.
    val isLoading: Boolean
        get() = id == 0

    companion object {
        /**
         * Each access builds a new sample instance and clears it, so callers never share or alter
         * one another's default object.
         */
        val DEFAULT: OrderFullInfo
            get() {
                return DEBUG.apply {
                    clear()
                }
            }

        /**
         * Starts from a new sample and drops its driver. The driver getter then falls back to
         * Driver(), and driverIsNull depends on that object's name.
         */
        fun driverNull(): OrderFullInfo {
            val orderFullInfo: OrderFullInfo = DEBUG
            orderFullInfo._driver = null
            return orderFullInfo
        }

        /**
         * A getter rather than a stored value, so every access constructs a separate instance.
         * This is why DEFAULT and driverNull can mutate the result safely.
         */
        val DEBUG: OrderFullInfo
            get() {
                val info = OrderFullInfo(
                    _addressTo = listOf(AddressTo.DEBUG, AddressTo.DEBUG),
                    _addressFrom = AddressFrom.DEBUG,
                    _calculation = "АО «Ромашка»",
                    _calculationId = "5_10059",
                    _calculationType = "corp",
                    changeAddressAvailable = false,
                    _classAutoName = "Эконом",
                    _driver = Driver.DEBUG,
                    id = 74726,
                    _kmInternal = "0",
                    _options = Options.DEBUG,
                    _payTimeWait = "0",
                    _priceClient = "610",
                    _rating = Rating.DEBUG,
                    _runtime = "0",
                    _statusId = "7",
                    _timeEndLocal = "14.02.2023 13:01",
                    _timeStartLocal = "14.02.2023 13:01",
                    _timeWhen = "1676368837",
                    _timeWhenLocal = "14.02.2023 13:00",
                    _receipts = null,
                    _price = "150"
                )
                info.arrivalTime = "15"
                return info
            }
    }

    // Options, the pickup address and the rating are reset to their DEFAULT objects. Driver and
    // receipts become null and rely on the getters' fallbacks. Setting id to 0 makes isLoading
    // true.
    override fun clear() {
        id = 0
        _timeStartLocal = ""
        _timeEndLocal = ""
        _timeWhen = ""
        _runtime = ""
        // Goes through the km setter, which stores the empty string in _kmInternal.
        km = ""
        _priceClient = ""
        _addressTo = listOf()
        _statusId = ""
        _calculationId = ""
        _classAutoName = ""
        _payTimeWait = ""
        _timeWhenLocal = ""
        _options = Options.DEFAULT
        _addressFrom = AddressFrom.DEFAULT
        _rating = Rating.DEFAULT
        _driver = null
        changeAddressAvailable = false
        _calculation = ""
        _calculationType = ""
        _receipts = null
        _price = ""
    }
}
