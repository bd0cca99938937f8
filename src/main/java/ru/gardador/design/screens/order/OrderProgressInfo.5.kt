package ru.gardador.design.screens.order

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import ru.gardador.design.enums.HintOrder
import ru.gardador.design.enums.OrderStatusString
import ru.gardador.design.theme.AndroidTheme

// A preview composable and small helpers that read and write the state used by the order progress screen.

@Composable
private fun OrderProgressInfoPreview() {
    // The theme wrapper supplies the colors and typography the screen reads, so the preview
    // renders as it does in the app.
    AndroidTheme {
        OrderProgressInfo(
            showAddTipsScreen = mutableStateOf(false),
            userMovements = null,
            order = OrderDetailsModel.previewData,
            isOrderHasTip = mutableStateOf(false),
            onAddTip = {},
            addFavorite = mutableStateOf(false),
            feedback = remember { mutableStateOf(FeedbackModel.previewData) },
            orderHintAnimation = mutableStateOf(HintOrder.FIRST_STATE),
            currentOrderListTab = mutableIntStateOf(0),
            orderStatus = mutableStateOf(OrderStatusString.WaitingDriver),
            userActions = UserOrderActions(),
            previousYellowDotState = remember { mutableStateOf(null) },
            previousGreenDotState = remember { mutableStateOf(null) },
            isGooglePlayServicesAvailable = true
        )
    }
}

/**
 * The overload is chosen by the receiver's type argument. Reading value during composition makes
 * the caller recompose when that state changes.
 */
private fun State<Boolean>.readState(): Boolean {
    return this.value
}

private fun State<OrderStatusString>.readState(): OrderStatusString {
    return this.value
}

private fun State<HintOrder>.readState(): HintOrder {
    return this.value
}

/**
 * Writing value schedules recomposition of every composable that read this state.
 */
private fun MutableState<OrderStatusString>.setValue(value : OrderStatusString) {
    this.value = value
}

private fun State<Int>.readState(): Int {
    return this.value
}
