/*
 * Click handler for a planned order that stores its id, marks it as planned and switches the
 * bottom sheet to the same full-info screen used for past orders.
 */
package ru.gardador.design.screens.menu

import ru.gardador.api.data.api.order.preorder.PreOrder
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

internal class PlannedOrderInfoAction(private val order: PreOrder) : () -> Unit {
    override fun invoke() {
        Variables.instance.orderIdToOpen = order.id
        Variables.instance.orderIsPlanned = true
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingMenuAddressesHistoryFullInfo)
    }
}
