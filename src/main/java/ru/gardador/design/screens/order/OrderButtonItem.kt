/*
 * Binds the order screen's state holders and services into the OrderButton composable as a
 * lazy-list item and supplies its create-order action. Most holders are passed through whole, so
 * OrderButton can read or change them itself. The button texts are read here, so a change in them
 * recomposes this item. A new OrderButtonOnClick is built on each composition and forwards its
 * useAggregators flag, together with the captured services and flags, to createOrder.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.api.PriceData
import ru.gardador.api.data.api.options.AdditionalField
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.api.utils.modules.SettingUtils
import ru.gardador.design.components.order.OrderButton

/**
 * Keeps the screen's holders and services together so the caller can place the button as a lazy
 * item without passing them again.
 */
internal class OrderButtonItem(
    private val isLoading: MutableState<Boolean>,
    private val prices: SnapshotStateList<PriceData>,
    private val additionalFields: SnapshotStateList<AdditionalField>,
    private val showDialogCancelOrder: MutableState<Boolean>,
    private val runtimeText: MutableState<String>,
    private val buttonText: MutableState<String>,
    private val buttonSubText: MutableState<String>,
    private val coroutineHost: CoroutineHost,
    private val orderCreateIsLoading: State<Boolean>,
    private val orderIsCreatingInProgress: MutableState<Boolean>,
    private val settingUtils: SettingUtils,
    private val apiUtils: ApiUtils,
    private val cacheUtils: CacheUtils,
    private val toastHost: ToastHost,
    private val showDialogOrderIsPlanned: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // buttonText and buttonSubText go in as their current strings, while runtimeText goes in
        // as a holder OrderButton can observe.
        OrderButton(
            isLoading = isLoading,
            prices = prices,
            additionalFields = additionalFields,
            showDialogCancelOrder = showDialogCancelOrder,
            runtimeText = runtimeText,
            buttonText = buttonText.value,
            buttonSubText = buttonSubText.value,
            createOrder = OrderButtonOnClick(
                coroutineHost,
                orderCreateIsLoading,
                orderIsCreatingInProgress,
                settingUtils,
                apiUtils,
                cacheUtils,
                toastHost,
                showDialogOrderIsPlanned
            )
        )
    }
}

/**
 * The order button's action: creates the order, through the aggregators when asked.
 */
internal class OrderButtonOnClick(
    private val coroutineHost: CoroutineHost,
    private val orderCreateIsLoading: State<Boolean>,
    private val orderIsCreatingInProgress: MutableState<Boolean>,
    private val settingUtils: SettingUtils,
    private val apiUtils: ApiUtils,
    private val cacheUtils: CacheUtils,
    private val toastHost: ToastHost,
    private val showDialogOrderIsPlanned: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * The Boolean is the useAggregators flag, passed unchanged as createOrder's last argument
     * after the captured values.
     */
    override fun invoke(useAggregators: Boolean) {
        createOrder(coroutineHost, orderCreateIsLoading, orderIsCreatingInProgress, settingUtils, apiUtils, cacheUtils, toastHost, showDialogOrderIsPlanned, useAggregators)
    }
}
