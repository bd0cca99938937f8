/*
 * Returns a handler that moves from the address search to the multi-address input sheet. It allows
 * removal of the last multi address, hides the keyboard, then posts the new sheet and sets
 * SelectAddress as the back target.
 */
package ru.gardador.design.screens.order

import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.KeyboardController

internal fun OpenMultiAddressInput(keyboardController: KeyboardController): () -> Unit =
    {
        Variables.getInstance().CAN_REMOVE_LAST_MULTI_ADDRESS = true
        // Opened from the address search, so back returns there (ConfigOrder sets it true).
        AppVars.getInstance().MULTI_CALLED_FROM_CONFIG = false
        keyboardController.hide()
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.MultiAddressInput)
        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SelectAddress)
    }
