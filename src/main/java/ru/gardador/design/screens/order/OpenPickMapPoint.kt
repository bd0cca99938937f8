/*
 * Returns a handler that opens the map point picker from the address search. It records which
 * address the picked point will fill and that back returns to the search, then posts the
 * SelectPointOnMap sheet.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.MutableFloatState

import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables

internal fun OpenPickMapPoint(rotateDeggres: MutableFloatState): () -> Unit =
    {
        when (getRotateDeggres(rotateDeggres)) {
            // Only an exact rotation of 0f targets the to address. Any other angle, such as 180f,
            // makes the picker fill the from address.
            0f -> Variables.getInstance().pickMapPointCalledFromOrderIdef =
                PickMapPointCaller.ToAddress

            else -> Variables.getInstance().pickMapPointCalledFromOrderIdef =
                PickMapPointCaller.FromAddress
        }
        Variables.getInstance().pickMapPointBackStack = SelectPointStack.FromSearchAddress
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectPointOnMap)
    }
