/*
 * Loads fare estimates for the current route, keeps only those that match an available tariff, and
 * stores the results in the Variables singleton and in Compose state. loadCars is the entry point.
 * It either replays savedEstimationPrice or requests fresh prices through ApiUtils, and both paths
 * end in processData. processData fills the price list, rebuilds CURRENT_TARIFFS, picks
 * selectedPrice, calls changeInfo and posts the route patches for the map. createOrderData later
 * reads that same singleton state to build the OrderData. The caller's requestIsSend flag guards
 * against concurrent loads.
 */
package ru.gardador.design.screens.order

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.TariffData
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.data.api.EstimationPrices
import ru.gardador.api.data.api.OrderOptions
import ru.gardador.api.data.api.PriceData
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.order.AddressFrom
import ru.gardador.api.data.api.order.AddressTo
import ru.gardador.api.data.api.order.OrderData
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.api.utils.modules.WorkUtils
import ru.gardador.design.R
import ru.gardador.design.components.runOnUiThread
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.Variables
import ru.gardador.design.toPatchList
import ru.gardador.design.utils.ImageUtils

/**
 * A missing arrival time or an unparsable runtime falls back to 0, and a runtime of "12.6" is
 * posted as 13. Posting useBackground as false ends the background state that loadCars turned on.
 */
fun changeInfo(runtimeText: MutableState<String>, context: Context) {
    val arrivalTime = Variables.getInstance().selectedPrice?.arrivalTime ?: 0
    val runtime = Variables.getInstance().estimationPrice?.runtime?.toFloatOrNull()?.roundToInt() ?: 0

    Variables.getInstance().carRuntime.postValue(runtime.toString())
    Variables.getInstance().carWaitTime.postValue(arrivalTime.toString())
    Variables.getInstance().useBackground.postValue(false)

    // runtimeText changes only when the estimate has a runtime, so a null runtime keeps the
    // previous text.
    Variables.getInstance().estimationPrice?.runtime?.let {
        runtimeText.value = context.getString(R.string.path_time, it.toFloatOrNull()?.roundToInt() ?: 0)
    }
}

// Создаем/получаем финальный объект
fun createOrderData(): OrderData {
    // Destinations keep the order of addressesToList, and each one is converted to an AddressTo.
    val addressTo: MutableList<AddressTo> = mutableListOf()
    Variables.getInstance().addressesToList.forEach {
        addressTo.add(it.toAddressTo())
    }
    // The class of the selected price wins, and selectedClassAuto is used only when no price is
    // selected.
    val carClass: Int = Variables.getInstance().selectedPrice?.classAuto ?: Variables.getInstance().selectedClassAuto
    val paymentMethod: String = Variables.getInstance().selectedPaymentMethod
    val addressFrom: AddressFrom =  Variables.getInstance().addressFrom
    addressFrom.comment = Variables.getInstance().addressFrom.comment

    val timeWhen = Variables.getInstance().SELECTED_TIME_WHEN
    val options = OrderOptions(carClass)
    val timeWhenString = Variables.getInstance().selectedTimeWhenString
    // toMutableList makes a new list, so later changes to ADDITIONAL_FIELDS do not alter this
    // order's list.
    val additionalField = Variables.getInstance().ADDITIONAL_FIELDS.toMutableList()
    val orderData = OrderData(
        1,
        addressFrom,
        addressTo,
        timeWhen,
        options,
        null,
        paymentMethod,
        null,
        null,
        timeWhenString,
        additionalField
    )
    return orderData
}

suspend fun loadCars(
    prices: SnapshotStateList<PriceData>,
    runtimeText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context,
    requestIsSend: MutableState<Boolean>
) {
    // Guard against overlapping price requests; the flag is cleared on the cache path and when a
    // request ends.
    if (requestIsSend.value) return
    // The flag is set before the first suspension point, so a second call made meanwhile returns
    // at the guard.
    requestIsSend.value = true
    val apiUtils = ApiUtils(context)
    val toastHost: ToastHost = ToastHostFactory.newInstance(context)

    // Проверка кэша
    Variables.getInstance().savedEstimationPrice?.let {
        LogUtils.saveLog("CONFIG_ORDER_INFO", "Loading prices from cache")
        processData(prices, it, runtimeText, isLoading, context)
        requestIsSend.value = false
        return
    }

    // Основная логика загрузки
    isLoading.value = true
    Variables.getInstance().useBackground.postValue(true)
    LogUtils.saveLog("CONFIG_ORDER_INFO", "Loading prices")
    // The old cars are cleared so that stale prices are not shown while the request runs.
    prices.clear()

    val addresses = Variables.getInstance().addressesToList
    MapSaves.getInstance().CENTERED_ADDRESSES.clear()
    // Every destination except the last is centered, so three destinations give the first two, and
    // a single destination leaves the list empty.
    if (addresses.size >= 2) {
        val centeredAddresses = ArrayList<AddressToFull>().apply {
            addAll(addresses)
            removeLastOrNull()
        }
        MapSaves.getInstance().CENTERED_ADDRESSES.addAll(centeredAddresses)
    }

    // Each result emitted by the flow is handled here. On success, processData clears isLoading on
    // the UI thread.
    apiUtils.getEstimationPrice(
        Variables.getInstance().addressFrom,
        Variables.getInstance().addressesToList,
        null,
        Variables.getInstance().selectedPaymentMethod,
    ).onEach {
        if (it.isSuccess) {
            requestIsSend.value = false
            processData(prices, it.result, runtimeText, isLoading, context)
        } else {
            // A failed estimate is shown and loading stops; the flag is cleared so a later request passes the guard.
            toastHost.show(it.getErrorMessage())
            requestIsSend.value = false
            isLoading.value = false
        }
    }.handleCatchAndCollect {
        requestIsSend.value = false
        isLoading.value = false
    }
}

// Вспомогательные функции
fun processData(
    prices: SnapshotStateList<PriceData>,
    estimationPrices: EstimationPrices?,
    runtimeText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    // Получаем список цен из EstimationPrices
    val pricesDatas = estimationPrices?.prices ?: emptyList()
    
    // Получаем доступные тарифы и сохраняем актуальные данные для заказа
    val availableTariffs = Variables.getInstance().clientOptions.availableTariffs
    // The list is rebuilt from scratch so that it matches only the current estimate.
    Variables.getInstance().CURRENT_TARIFFS.clear()
    
    // Фильтруем и преобразуем цены в соответствующие тарифам данные
    val newPrices = availableTariffs.mapNotNull { tariff ->
        pricesDatas.find { priceData ->
            priceData.classAuto.toString() == tariff.classAuto
        }?.also { priceData ->
            // Создаём модель для хранения в переменных
            val tariffData = TariffData(
                classAuto = priceData.classAuto,
                description = tariff.description,
                displayName = tariff.displayName,
                priceText = priceData.priceText
            )
            // Сохраняем тарифный план в переменную
            Variables.getInstance().CURRENT_TARIFFS.add(tariffData)
        }
    }
    // Сортируем лист машин
    val sortItems = ImageUtils.sortItems(newPrices).toMutableList()
    // The Compose state is replaced on the UI thread, and isLoading is cleared in the same step.
    runOnUiThread {
        prices.clear()
        prices.addAll(sortItems)
        isLoading.value = false
    }
    // Storing the estimate in both fields makes the next loadCars call take the cache path.
    Variables.getInstance().estimationPrice = estimationPrices
    Variables.getInstance().savedEstimationPrice = Variables.getInstance().estimationPrice
    // An existing selection is kept. Otherwise the price matching savedPriceClassAuto is chosen,
    // then the first sorted item, or null when the list is empty.
    if (Variables.getInstance().selectedPrice == null) {
        // В случае изначального отсутствия идёт браться класс авто
        Variables.getInstance().selectedPrice =
            sortItems.find { it.classAuto == Variables.getInstance().savedPriceClassAuto }
                ?: sortItems.firstOrNull()
    }
    // Class 1 is used when no price could be selected.
    Variables.getInstance().selectedClassAuto = Variables.getInstance().selectedPrice?.classAuto ?: 1

    changeInfo(runtimeText, context)

    // The route of the stored estimate is converted to map patches and posted for the map.
    val list = Variables.getInstance().savedEstimationPrice?.route.toPatchList()
    MapSaves.getInstance().YA_MAP_CAR_PATCHES.postValue(list)
}


/**
 * With a nonzero cashback score, the cashback text minus ".00" is posted, and a non-blank text
 * ends the call. Otherwise the bonus is the price minus 1, capped by the score. A price of "500"
 * with a score of 300 gives 499, capped to 300, and a price of "1" stays 1. A zero score posts 0.
 */
fun handleBonusPrice(selected: PriceData?) {
    if(Variables.getInstance().cashbackScore.value != 0) {
        val cashbackPriceText = selected?.cashbackText?.replace(".00", "") ?: ""
        Variables.getInstance().cashbackPriceText.postValue(cashbackPriceText)
        if(cashbackPriceText.isNotBlank()) return
        val calculatedPrice = (selected?.price?.toIntOrNull() ?: 0).let { price ->
            if(price > 1) price - 1 else price
        }
        val finalPrice = minOf(calculatedPrice, Variables.getInstance().cashbackScore.value ?: 0)
        Variables.getInstance().cashbackPrice.postValue(finalPrice)
    } else Variables.getInstance().cashbackPrice.postValue(0)
}

/**
 * Nothing is sent in preview mode, and longitude is passed before latitude.
 */
fun sendAddressFrom(isInPreviewMode: Boolean, workUtils: WorkUtils) {
    if(isInPreviewMode) return
    val geoPoint = Variables.getInstance().addressFrom.geoPoint
    workUtils.sendAddressFromLocation(geoPoint.longitude, geoPoint.latitude)
}
