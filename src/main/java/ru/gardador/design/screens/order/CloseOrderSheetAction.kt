/*
 * Switches the bottom sheet back to the compact order view, hides order progress details and makes
 * OrderIsCreated the back-stack target.
 */
package ru.gardador.design.screens.order

import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes

internal object CloseOrderSheetAction : () -> Unit {

    override fun invoke() {
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.OrderMiniData)
        SyncProtoRes.showOrderProgressInfo.postValue(false)
        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.OrderIsCreated)
    }
}
