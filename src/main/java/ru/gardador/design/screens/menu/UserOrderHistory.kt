/*
 * Shows a full-height dialog with two tabs, past orders and planned orders, and loads the chosen
 * list from the API whenever the tab changes. A single boolean state picks the tab. The tab row
 * writes it, a keyed effect reacts by clearing the matching list and collecting the matching flow,
 * and the list body reads it together with the loading flag. A one-shot flag in Variables can open
 * the planned tab first, and a change in the level 5 dialog's visibility reloads planned orders
 * while that tab is shown.
 */
package ru.gardador.design.screens.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.onEach
import ru.gardador.api.data.api.history.OrderHistory
import ru.gardador.api.data.api.order.preorder.PreOrder
import ru.gardador.api.handleCatchAndCollect
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.extensions.rememberApiUtils
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.utils.AppMetrics

@Composable
fun UserOrderHistory() {
    // Both lists survive recomposition and are filled only by the flow collectors below, and each
    // fetch clears its own list before refilling it.
    val histories = remember { mutableStateListOf<OrderHistory>() }
    val planned = remember { mutableStateListOf<PreOrder>() }
    // True shows history and false shows planned orders; this value is the key of the loading
    // effect.
    val currentCategoryIsHistory = remember { mutableStateOf(true) }
    val isLoading = remember { mutableStateOf(false) }

    // Runs once on first composition, and clears the flag after reading it so the request to open
    // planned orders is used only once.
    LaunchedEffect(Unit) {
        if (Variables.instance.openPlannedOrder) {
            currentCategoryIsHistory.value = false
            Variables.instance.openPlannedOrder = false
        }
    }

    val apiUtils: ApiUtils = rememberApiUtils()
    val dialog5 by SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())

    // Keyed on the tab flag, so it runs on first composition and again after every switch, always
    // setting the loading flag before fetching.
    LaunchedEffect(currentCategoryIsHistory.value) {
        isLoading.value = true

        if (currentCategoryIsHistory.value) {
            histories.clear()
            apiUtils.ordersHistory.onEach { respond ->
                val orders = respond.result?.orders ?: emptyList()
                // The spinner is hidden on the first emission, and a null result counts as an
                // empty list, which shows the empty-state text.
                isLoading.value = false
                histories.addAll(orders)
            }.handleCatchAndCollect()
        } else {
            planned.clear()
            apiUtils.plannedOrders.onEach { respond ->
                val orders = respond.result?.orders ?: emptyList()
                isLoading.value = false
                planned.addAll(orders)
            }.handleCatchAndCollect()
        }
    }

    // Reload planned orders once the level 5 dialog is closed
    LaunchedEffect(dialog5.canShowDialog, block = {
        if (dialog5.canShowDialog || currentCategoryIsHistory.value) return@LaunchedEffect
        if (isLoading.value) return@LaunchedEffect
        isLoading.value = true
        planned.clear()
        apiUtils.plannedOrders.onEach { respond ->
            val orders = respond.result?.orders ?: emptyList()
            // Reached only on the planned tab with no load running, because the guards above
            // return early otherwise, so this reload does not start while another fetch is still
            // running.
            isLoading.value = false
            planned.addAll(orders)
        }.handleCatchAndCollect()
    })

    BaseDialog(
        modifier = Modifier.fillMaxHeight(fraction = 1f),
        header = stringResource(R.string.menu_orders),
        verticalSpacing = 8.dp
    ) {

        item {
            categoryTabs(currentCategoryIsHistory)
        }

        // While loading, only the tabs and the spinner are emitted, and the early return skips
        // both list branches.
        if (isLoading.value) {
            item {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .wrapContentWidth(align = Alignment.CenterHorizontally)
                )
            }
            return@BaseDialog
        }

        if (currentCategoryIsHistory.value) {

            if (histories.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.order_history_empty),
                        modifier = Modifier.padding(16.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            } else {
                // Rows are built by index, and each row content receives the whole list and picks
                // its entry through invoke(index).
                items(histories.size) { index ->
                    with(OrderHistoryItemContent(histories)) { invoke(index) }
                }
            }

        } else {

            if (planned.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.order_planned_empty),
                        modifier = Modifier.padding(16.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            } else {
                // Same index-based pattern as the history rows, using the planned list.
                items(planned.size) { index ->
                    with(PlannedOrderItemContent(planned)) { invoke(index) }
                }
            }

            // Fixed 80 dp blank item placed only after the planned list, including after its
            // empty-state text.
            item {
                Box(modifier = Modifier.size(80.dp))
            }
        }

    }
}

/** The two lists of the screen: past trips and planned ones. */
@Composable
private fun categoryTabs(currentCategoryIsHistory: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth()) {
        // Each pair maps a tab's flag value to its label. A tap writes that value straight into
        // the shared state, and the loading effect then reacts to the new value.
        listOf(true to "История", false to "Запланированные").forEach { (isHistory, title) ->
            val selected = currentCategoryIsHistory.value == isHistory
            BrandText(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // The metric fires only when moving into the planned tab from history, not
                        // on re-tapping planned or choosing history.
                        if (!isHistory && !selected) AppMetrics.OrderHistory.onClickPlanned()
                        currentCategoryIsHistory.value = isHistory
                    }
                    .padding(vertical = 12.dp),
                color = if (selected) AppInitializer.brandColor else COLOR_GRAY,
                fontSize = 16,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}
