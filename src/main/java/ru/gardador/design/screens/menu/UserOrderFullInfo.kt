/*
 * Shows a full-height dialog with the details of one order, whose id is read as a string from
 * Variables.instance.orderIdToOpen. On first composition it looks the order up in the local orders
 * repository and, if it is not there, requests it from the API. The order is stored in orderInfo,
 * and a fetched order is also cached locally when it has a driver. The order's hasDriver result
 * picks the bottom button: a help button that switches the shared bottom sheet to support, or a
 * red cancel button behind a confirmation dialog. Confirming runs cancelOrder, which shares
 * orderInfo and isLoading with the composable.
 */
package ru.gardador.design.screens.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.flow.onEach

import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.extensions.rememberCoroutineHost
import ru.gardador.design.extensions.rememberRoomUtil
import ru.gardador.design.extensions.rememberToastHost
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.orderhistory.OrderFullHistoryDrawer
import ru.gardador.design.theme.COLOR_RED

@Composable
fun UserOrderFullInfo(){
    // Null means the order has not arrived yet: the list shows a spinner and no bottom button is
    // drawn.
    val orderInfo = remember { mutableStateOf<OrderFullInfo?>(null) }
    val host = rememberCoroutineHost()
    val toastHost = rememberToastHost()
    val apiUtils = rememberApiUtils()
    // True only while the cancel request started by cancelOrder is running; it swaps the cancel
    // label for a white spinner.
    val isLoading = remember { mutableStateOf(false) }
    val roomUtils = rememberRoomUtil()

    // Take the order from the local database first, fall back to the API
    LaunchedEffect(Unit) {
        // The database lookup gets the parsed id, which is null when the string is not a number,
        // while the API request below is sent the raw string.
        val orderId = Variables.instance.orderIdToOpen.toIntOrNull()
        val order = roomUtils.ordersRepo.getById(orderId)
        LogUtils.saveLog("UserOrderFullInfo","db is has item ${order!=null}")
        // A fetched order is cached only when it has a driver, so an order without one is
        // requested from the API again each time this dialog opens.
        if(order==null){
            val req = apiUtils.getOrderFullInfo(orderId = Variables.instance.orderIdToOpen).onEach { resp ->
                val result = resp.result
                if(result!=null) {
                    orderInfo.value = result
                    if(result.hasDriver()){
                        roomUtils.ordersRepo.insert(result)
                    }
                }
            }
            // onEach only attaches the handler; nothing inside it runs until the flow is collected
            // here.
            req.handleCatchAndCollect()
        } else {
            orderInfo.value=order
        }
    }

    val showDialogCancelOrder = remember { mutableStateOf(false) }
    // The dialog is composed only while this flag is true; dismissing and both buttons reset it,
    // and the confirm button also starts the cancellation.
    if (showDialogCancelOrder.value) {
        AlertDialog(
            onDismissRequest = { showDialogCancelOrder.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialogCancelOrder.value = false
                        cancelOrder(host,orderInfo,apiUtils,isLoading,toastHost)
                    },
                ) {
                    BrandText("Да")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialogCancelOrder.value = false },
                ) {
                    BrandText("Нет")
                }
            },
            title = {
                BrandText(
                    text = stringResource(R.string.cancel_order_inv),
                    modifier = Modifier
                )
            },
            text = {
                BrandText(
                    text = stringResource(R.string.cancel_order_str),
                    modifier = Modifier,
                )
            })
    }

    BaseDialog(Modifier.fillMaxHeight(1f), stringResource(R.string.order_info_title_sub), item = {
        if(orderInfo.value == null){
            // While orderInfo is null, the list holds this spinner as its only item.
            item {
                CircularProgressIndicator()
            }
        } else
        item {
            // The non-null assertion holds because this branch runs only when the null check above
            // failed in the same composition.
            OrderFullHistoryDrawer(orderInfo.value!!)
        }
    }, bottomPadding = 8.dp, bottomButton = {
        orderInfo.value?.let {
            // The hasDriver result picks the button: a help button when true, the cancel row when
            // false.
            if (it.hasDriver()) {
                BrandButton(
                    text = stringResource(R.string.help),
                    onClick = {
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SupportProblems)
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                    icon = painterResource(ru.gardador.design.R.drawable.user_help)
                )
            } else {
                val corner = 16.dp
                // Clipping before combinedClickable keeps the click ripple inside the rounded
                // shape, and the padding comes after it so the whole row, padding included, takes
                // clicks.
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).background(
                        color = COLOR_RED,
                        shape = RoundedCornerShape(corner)
                    ).clip(
                        RoundedCornerShape(corner)
                    ).combinedClickable(
                        onClick = {
                            showDialogCancelOrder.value=true
                        }
                    ).padding(start = corner, end = corner),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if(isLoading.value){
                        CircularProgressIndicator(color=Color.White)
                    } else {
                        BrandText(
                            text = stringResource(R.string.cancel_order_inv),
                            modifier = Modifier.padding(start = corner),
                            color = Color.White
                        )
                    }
                }
            }
        }
    })
}

/**
 * Returns at once when no order is loaded; otherwise it sends the cancel request for that order's
 * id in a coroutine on the given host.
 */
private fun cancelOrder(
    host: CoroutineHost,
    orderInfo: MutableState<OrderFullInfo?>,
    apiUtils: ApiUtils,
    isLoading: MutableState<Boolean>,
    toastHost: ToastHost
) {
    val order = orderInfo.value ?: return
    host.launch {
        isLoading.value = true
        apiUtils.cancelOrder(orderId = order.id.toString())
            .onEach { resp ->
                if (resp.isSuccess()) {
                    // After a successful cancel, the bottom sheet switches to the address history
                    // menu, on the planned list when the order was a planned one.
                    Variables.instance.openPlannedOrder = Variables.instance.orderIsPlanned
                    SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuAddressesHistory)
                } else {
                    toastHost.show(resp.getErrorMessage())
                }
                // Cleared after each response, successful or not, so the cancel label comes back
                // when an error toast is shown.
                isLoading.value = false
            }.handleCatchAndCollect()
    }
}
