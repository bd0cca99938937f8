/*
 * Click handler for a past order that logs the info click, records which order to open as not
 * planned, and switches the bottom sheet to the full-info screen.
 */
package ru.gardador.design.screens.menu

import ru.gardador.api.data.api.history.OrderHistory
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

internal class OrderHistoryInfoAction(private val history: OrderHistory) : () -> Unit {
    override fun invoke() {
        AppMetrics.OrderHistory.onClickInfo()

        // The numeric id is stored as text, the same field that the planned-order handler fills.
        Variables.instance.orderIdToOpen = history.id.toString()
        Variables.instance.orderIsPlanned = false
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuAddressesHistoryFullInfo)
    }
}
