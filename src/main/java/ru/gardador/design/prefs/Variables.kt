/*
 * Keeps the ordering flow's shared state in one object: price estimates and the chosen price,
 * payment method, pickup and destination addresses, scheduled time, the current order and cashback
 * flags. Part of it is plain properties and part is LiveData for observers. Several setters
 * cascade. Setting clientOptions posts the cards and may pick a payment method. Setting
 * selectedPaymentMethod posts its state, recomputes ADDITIONAL_FIELDS_BIG and saves the choice
 * through SettingUtils. Setting savedEstimationPrice decides selectedPrice. Callers reach the
 * object through getInstance, and processExitProfile drops it so the next call builds one with
 * fresh defaults.
 */
package ru.gardador.design.prefs

import androidx.lifecycle.MutableLiveData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ru.gardador.api.data.GeoPoint
import ru.gardador.api.data.TariffData
import ru.gardador.api.data.api.CardData
import ru.gardador.api.data.api.EstimationPrices
import ru.gardador.api.data.api.PriceData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.data.api.order.AdditionalFieldMini
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.data.api.support.SupportProblem
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.enums.AudioState
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.enums.SelectPointStack

/**
 *    Singleton class
 */
class Variables {

    constructor() // singleton

    val useBackground = MutableLiveData(true)

    val carRuntime: MutableLiveData<String> = MutableLiveData<String>("")
    val carWaitTime: MutableLiveData<String> = MutableLiveData<String>("")

    var estimationPrice: EstimationPrices? = null
    /**
     * When given a non-null estimate, an already chosen price is kept. Otherwise the price whose
     * classAuto equals savedPriceClassAuto is taken, falling back to the first price. Assigning
     * null logs, clears selectedPrice and, through that property's setter, resets hasSavedPrice.
     */
    var savedEstimationPrice: EstimationPrices? = null
        set(calcData) {
            if (calcData == null) LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear price $savedCurrentSheetCategory")
            field = calcData
            // keep the already selected price, otherwise pick the saved class or the first one
            selectedPrice = if (calcData != null) {
                // With an empty price list, firstOrNull yields null, so selectedPrice stays null
                // and hasSavedPrice stays false.
                if (!hasSavedPrice) calcData.prices.find { p -> p.classAuto == savedPriceClassAuto } ?: calcData.prices.firstOrNull()
                else selectedPrice
            } else null
        }

    /**
     * Class looked up in a new estimate only while no price is selected; if no price carries it,
     * the first price is used.
     */
    var savedPriceClassAuto: Int = -1

    var selectedClassAuto: Int = 1

    var pickMapPointCalledFromOrderIdef = PickMapPointCaller.None
    var pickMapPointBackStack: SelectPointStack = SelectPointStack.None

    var CAN_SHOW_KEYBOARD: Boolean = false

    var selectedSearchAddressIsFrom: Boolean = false

    var orderCreateIsLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    // used to open planned orders
    var openPlannedOrder: Boolean = false

    var applicationIsRunning: Boolean = false
    var isLoadedFromSplash: Boolean = false

    /**
     * Mirrors whether selectedPrice is non-null; only selectedPrice's setter changes it, and only
     * savedEstimationPrice's setter reads it.
     */
    private var hasSavedPrice: Boolean = false
    var selectedPrice: PriceData? = null
        set(value) {
            field = value
            hasSavedPrice = value != null
        }

    /**
     * The DEFAULT initialiser stores the field without running this setter, so nothing is posted
     * at construction.
     */
    var clientOptions: ClientOptions = ClientOptions.DEFAULT
        set(value) {
            field = value
            clientCards.postValue(value.toCardDataList())

            //selectedPaymentMethod не выбран
            if (selectedPaymentMethodState.value.isNullOrBlank()) {
                //проверяем сохранение способ пользователя
                var paymentId = SettingUtils.INSTANCE?.readSetting()?.selectedUserPaymentId ?: ""
                //последний способ принятый сервером
                val lastCalculation = value.lastCalculation
                //если сохранённого способа оплаты нет, берётся последний способ с сервера
                if (paymentId.isBlank()) paymentId = lastCalculation

                selectedPaymentMethodState.postValue(paymentId)
                // clientOptions here is the value just stored; an unknown id falls back to
                // CardData.CASH for the icon.
                val card = clientOptions.getCardByCalculation(paymentId, CardData.CASH)
                selectedPaymentMethodImageState.postValue(card.paymentSystem)
                // Writes the backing field directly rather than through selectedPaymentMethod, so
                // additional fields are not recomputed and nothing is saved to settings.
                userPaymentMethod = paymentId
            }
        }
    val clientCards: MutableLiveData<List<CardData>> = MutableLiveData()
    /**
     * While null, selectedPaymentMethod reads the server's lastCalculation instead.
     */
    private var userPaymentMethod: String? = null //allowed by user

    var selectedCardToRemove: CardData? = null

    val selectedPaymentMethodState: MutableLiveData<String> = MutableLiveData("")
    val selectedPaymentMethodImageState: MutableLiveData<String> = MutableLiveData("cash")

    var savedFavouriteAddress: FavouriteAddress = FavouriteAddress()
    var selectedFavouriteAddress: FavouriteAddress? = null

    var lastKnowAddress: String = ""
    var addressFromLocation: AddressToFull = AddressToFull()

    var savedCurrentSheetCategory: BottomSheetEnums = BottomSheetEnums.None

    var orderIdToOpen: String = ""

    var orderIsCancelling = false
    /**
     * JvmName gives Java callers putOrderIsCancelling, since setOrderIsCancelling is already the
     * JVM name of the property's own setter.
     */
    @JvmName("putOrderIsCancelling")
    fun setOrderIsCancelling(value: Boolean) { orderIsCancelling = value }

    var orderIsPlanned = false

    var selectedSupportProblem: SupportProblem? = null

    val arrivalTime: MutableLiveData<Int> = MutableLiveData(0)

    var activeOrderId: String = ""

    /**
     * Every assignment is mirrored to currentOrderDataState with postValue, so observers receive
     * it on the main thread.
     */
    var currentOrderData: OrderFullInfo = OrderFullInfo.DEFAULT
        set(value) {
            field = value
            currentOrderDataState.postValue(value)
        }
    /**
     * Declared after currentOrderData, so it starts holding OrderFullInfo.DEFAULT.
     */
    var currentOrderDataState: MutableLiveData<OrderFullInfo> = MutableLiveData(currentOrderData)
    var infoMessage: MutableLiveData<String> = MutableLiveData("")
    var urlToOpen: String = ""
    /**
     * Renamed for the same JVM name clash as putOrderIsCancelling.
     */
    @JvmName("putUrlToOpen")
    fun setUrlToOpen(url: String) { urlToOpen = url }

    val audioStateLive = MutableLiveData(AudioState.None)
    var OLD_AUDIO_STATE: AudioState = AudioState.None

    /**
     * Always true, whatever was stored: the last address can always be removed.
     */
    @Deprecated("Veloria правка от 30 мая 2023 - клиент захотел чтобы всегда можно было удалить последний адрес.")
    var CAN_REMOVE_LAST_MULTI_ADDRESS: Boolean = true
        get() = true
    val WEB_PAGE_IS_LOADING = MutableLiveData(false)

    /**
     * A blank address is dropped and the previous one kept, so every addressFromPoint overload
     * inherits this filter.
     */
    var addressFrom: AddressFrom = AddressFrom()
        set(value) {
            if (value.isBlank()) return
            field = value
        }
    fun addressFromPoint(point: GeoPoint, address: String, cityName: String, comment: String = "", name: String = "") {
        addressFrom = AddressFrom(address, cityName, comment, point, name)
    }

    fun addressFromPoint(item: GlobalAddressData?) {
        // A null item leaves addressFrom untouched.
        if (item == null) return
        LogUtils.saveLog("addressFromPoint", "populate [${item.toString()}]")
        addressFromPoint(item.geoPoint, item.addressExt, item.cityName)
    }
    /**
     * Prefers the preloaded map address, then ApiVariables.userAddress. The fallback argument is
     * used only when that result is blank and the fallback itself is not blank.
     */
    fun addressFromPreloaded(anotherAddress: GlobalAddressData? = null) {
        var address = MapSaves.getInstance().preloadedAddress ?: ApiVariables.userAddress
        if (address.isNotBlank) addressFromPoint(address)
        else if (anotherAddress != null && !anotherAddress.isBlank()) addressFromPoint(anotherAddress)
    }
    /**
     * Shared mutable list; callers change its contents in place rather than replacing it.
     */
    val ADDITIONAL_FIELDS: MutableList<AdditionalFieldMini> = ArrayList()
    /**
     * Each assignment is also posted to ADDITIONAL_FIELDS_BIG_STATE, which starts as the empty
     * list.
     */
    var ADDITIONAL_FIELDS_BIG: List<AdditionalField> = emptyList()
        set(value) {
            field = value
            ADDITIONAL_FIELDS_BIG_STATE.postValue(value)
        }
    val ADDITIONAL_FIELDS_BIG_STATE: MutableLiveData<List<AdditionalField>> = MutableLiveData(ADDITIONAL_FIELDS_BIG)
    val MUST_CREATE_ORDER_MANUALLY: MutableLiveData<Boolean> = MutableLiveData(false)
    val CURRENT_TARIFFS: MutableList<TariffData> = ArrayList()
    var SELECTED_TIME_WHEN : Long? = null
    var SELECTED_ORDER_TYPE: Int = 1
    var SELECTED_ADDITIONAL_FIELD: AdditionalField? = null
    var SELECTED_ADDRESS_FROM_POINT = GeoPoint()

    var bufferedAddressTo: AddressToFull? = null
    var addressesToList: MutableList<AddressToFull> = mutableListOf()
    val ORDER_COMMENTS: MutableList<String> = ArrayList()

    companion object {

        @Volatile
        private var INSTANCE: Variables? = null
        @JvmStatic
        fun getInstance(): Variables = INSTANCE ?: synchronized(this) {
            val vars = INSTANCE ?: Variables()
            vars.also { INSTANCE = it }
        }
        // Gives Java callers a static-style instance() accessor that goes through the same lazy
        // creation.
        val instance: Variables @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun processExitProfile() {
            INSTANCE = null
        }
    }

    //специальные переменные для кэшбека и промо-кода
    /** Если true то кэшбек будет применен при заказе. */
    val cashbackIsChecked = MutableLiveData(false)
    val promoIsActivated = MutableLiveData(false)
    // очки кэшбека
    val cashbackScore = MutableLiveData(0)
    val cashbackScoreText: MutableLiveData<String> = MutableLiveData("")
    // цена, которую будет возвращать кэшбек
    val cashbackPrice = MutableLiveData(0)
    val userBonus = MutableLiveData(0)
    val cashbackPriceText: MutableLiveData<String> = MutableLiveData("")

    fun revertAddressFrom() {
        // Restores the pickup point from the device-location address; if that address is blank,
        // the addressFrom setter ignores it.
        addressFromPoint(addressFromLocation as GlobalAddressData?)
    }

    /**
     * Setting a method stores it and posts both id and icon, with an unknown id falling back to
     * cash. It then replaces ADDITIONAL_FIELDS_BIG, which posts its own state, and saves the id as
     * the user's payment choice.
     */
    var selectedPaymentMethod: String
        get() = userPaymentMethod ?: clientOptions.lastCalculation
        set(methodId) {
        userPaymentMethod = methodId
        selectedPaymentMethodState.postValue(methodId)
        val card = clientOptions.getCardByCalculation(methodId, CardData.CASH)
        selectedPaymentMethodImageState.postValue(card.paymentSystem)

        ADDITIONAL_FIELDS_BIG = getAdditionalFields(methodId)

        SettingUtils.INSTANCE?.applySettings {
            selectedUserPaymentId = methodId
        }
    }

    /**
     * Returns an empty list when no available calculation has this id.
     */
    fun getAdditionalFields(methodId: String): List<AdditionalField> {
        return clientOptions.availableCalculation
            .find { v -> v.id == methodId }
            ?.additionalFields
            ?: emptyList()
    }

    /**
     * Moves a pending destination into addressesToList; the buffer is cleared either way, so a
     * second call adds nothing.
     */
    fun processBufferedAddressTo() {
        val buffered = bufferedAddressTo
        if (buffered != null) {
            addressesToList.add(buffered)
        }
        bufferedAddressTo = null
    }

    /** The day with its month and year as a yyyyMMdd number, as the selected time is formatted. */
    private fun Calendar.dayNumber() = this[Calendar.YEAR] * 10000 + (this[Calendar.MONTH] + 1) * 100 + this[Calendar.DAY_OF_MONTH]

    /**
     * Yields "" when no time is set, "today HH:mm" or "tomorrow HH:mm" for those days, and null
     * for any other day or when formatting throws.
     */
    val selectedTimeWhenString: String? get() {
        val selectedTime = SELECTED_TIME_WHEN
        return if (selectedTime == null) "" else try {
            // The day is compared together with its month and year, as a yyyyMMdd number.
            val currentDay = Calendar.getInstance().dayNumber()
            val selectedDayString = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedTime)

            // This return leaves the getter, not just the try block.
            val selectedDay = selectedDayString?.toIntOrNull() ?: return ""

            val titleDay = when (selectedDay) {
                currentDay -> {
                    "today" //"на сегодня"
                }
                // Adding 1 to a yyyyMMdd number matches only inside one month. For a current day
                // ending in 1231, the sum ends in 1232, which is no real day, so the else branch
                // asks Calendar for tomorrow, which rolls into the next year's 0101.
                currentDay + 1 -> {
                    "tomorrow" //"на завтра"
                }
                else -> {
                    val checkDay = Calendar.getInstance().apply {
                        add(Calendar.DAY_OF_MONTH, 1)
                    }
                    if (checkDay.dayNumber() == selectedDay) {
                        "tomorrow" // на завтра
                    } else {
                        ""
                    }
                }
            }
            // Days other than today and tomorrow give null rather than "", so callers can tell
            // them apart from an unset time.
            if (titleDay.isBlank()) return null

            val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(selectedTime)
                ?: return ""

            "$titleDay $time"
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
            null
        }
    }
    /**
     * Uses the same day matching as selectedTimeWhenString, but with Russian prefixes ending in
     * "в". It returns "" in every non-matching or failing case, never null.
     */
    val formattedSubTextTimeWhen: String get() {
        val selectedTime = SELECTED_TIME_WHEN
        return selectedTime?.let {
            try {
                val currentDay = Calendar.getInstance().dayNumber()
                val selectedDayString = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(it)

                // Returns from the getter itself, which the inline let allows.
                val selectedDay = selectedDayString?.toIntOrNull() ?: return ""

                val titleDay = when (selectedDay) {
                    currentDay -> {
                        "на сегодня в"
                    }
                    currentDay + 1 -> {
                        "на завтра в"
                    }
                    else -> {
                        val checkDay = Calendar.getInstance().apply {
                            add(Calendar.DAY_OF_MONTH, 1)
                        }
                        if (checkDay.dayNumber() == selectedDay) {
                            "на завтра в" // на завтра
                        } else {
                            ""
                        }
                    }
                }
                // Unlike selectedTimeWhenString, a day beyond tomorrow produces an empty string
                // here.
                if (titleDay.isBlank()) return ""

                val time =
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(it) ?: return ""

                return "$titleDay $time"
            } catch (e: Exception) {
                // Exceptions are reported and the text falls back to "".
                ExceptionCatcher.print(e)
                ""
            }
        } ?: ""
    }
}
