/*
 * Shows a dialog where the user can reorder the start address and the destination stops by drag
 * and drop, add a stop through the map picker, and commit the new order. The list is a snapshot
 * state list filled from Variables.instance: addressFrom comes first, then each destination, with
 * its uid set to its index plus 2. The list is refilled on first composition and again whenever
 * both dialog levels 4 and 5 are hidden, so edits made in those dialogs appear here. Submitting
 * writes the dragged order back into the shared addressesToList and posts the next bottom-sheet
 * state through SyncProtoRes.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.api.data.api.address.GlobalAddressData
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialogImpl
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.dnd.DragDropList
import ru.gardador.design.components.dnd.move
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.BACKGROUND_CIRCLE_ADD_ORDER_HISTORY
import ru.gardador.design.utils.AppMetrics

@Composable
fun MultiAddressInput() {
    // remember keeps the same list across recompositions, and each change to it recomposes
    // DragDropList.
    val addresses = remember { mutableStateListOf<GlobalAddressData>() }
    // Keyed on Unit, so this runs once each time the dialog enters composition: it logs the metric
    // and loads the list.
    LaunchedEffect(Unit) {
        AppMetrics.ConfigOrderInfo.onClickMultiAddress()
        addresses.clear()
        addresses.add(Variables.instance.addressFrom)
        for (i in Variables.instance.addressesToList.indices) {
            val address = Variables.instance.addressesToList[i]
            // The uid is set on the very objects taken from addressesToList. With three
            // destinations they get uids 2, 3 and 4, so none of them matches the uid 1 that the
            // submit handler removes. Those uids are also the keys used later to match rows back
            // to stored destinations.
            address.uid = i + 2
            addresses.add(address)
        }
    }
    // In a preview, the remember block adds four DEBUG entries once, so the list is not empty.
    if (LocalInspectionMode.current) remember { repeat(4) { addresses.add(GlobalAddressData.DEBUG) } }
    // The DialogLevelInfo() initial value stands in until the LiveData emits.
    val dialog4 = SyncProtoRes.DIALOG_LEVEL_4.observeAsState(DialogLevelInfo())
    val dialog5 = SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())
    // Reload the list once neither dialog level is shown
    LaunchedEffect(dialog4.value.canShowDialog, dialog5.value.canShowDialog) {
        // On first composition this can run together with the Unit effect. Because clear() comes
        // first, a second load replaces the list instead of duplicating its entries.
        if (!dialog4.value.canShowDialog && !dialog5.value.canShowDialog) {
            addresses.clear()
            addresses.add(Variables.instance.addressFrom)
            for (i in Variables.instance.addressesToList.indices) {
                val address = Variables.instance.addressesToList[i]
                address.uid = i + 2
                addresses.add(address)
            }
        }
    }
    BaseDialogImpl(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            BrandText(
                text = stringResource(id = R.string.addresses),
                modifier = Modifier
                    .padding(
                        start = Constants.DEFAULT_DIALOG_START_PADDING,
                        top = 32.dp,
                        end = Constants.DEFAULT_DIALOG_START_PADDING
                    )
                    .fillMaxWidth()
                    .weight(1f),
                fontSize = 22,
                fontWeight = FontWeight.Bold,
            )
        }
        // onMove reorders the state list in place. Each row receives its index and the last index,
        // so it can tell the first and last positions apart.
        DragDropList(
            addresses,
            onMove = { from, to -> addresses.move(from, to) },
            modifier = Modifier.weight(1f),
            0
        ) { i, address ->
            DrawAddressMulti(address, i, addresses.size - 1, addresses)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Circular add button. Its click clears the saved favourite, records NewToAddress as
            // the caller and FromMultiAddress as the back stack, and sets BACK_STACK to this sheet
            // before switching to the map picker sheet, so the picker knows where to return.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .shadow(5.dp, CircleShape, clip = false)
                    .background(Color.White, CircleShape)
                    .clip(CircleShape)
                    .combinedClickable(
                        onClick = {
                            Variables.instance.savedFavouriteAddress.clear()
                            Variables.instance.pickMapPointCalledFromOrderIdef =
                                PickMapPointCaller.NewToAddress
                            Variables.instance.pickMapPointBackStack =
                                SelectPointStack.FromMultiAddress
                            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.MultiAddressInput)
                            SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddressSelectPointOnMap)
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    Icons.Filled.Add,
                    "add address",
                    modifier = Modifier.size(30.dp),
                    colorFilter = ColorFilter.tint(BACKGROUND_CIRCLE_ADD_ORDER_HISTORY)
                )
            }
            BrandButton(
                stringResource(R.string.submit), {
                    // The entry with uid 1 is dropped before syncing the destination list
                    val fromAddr = addresses.firstOrNull { it.uid == 1 }
                    // After this removal, the list should hold only the destinations, in their
                    // dragged order.
                    fromAddr?.let { addresses.remove(it) }
                    val newAddressesToList = mutableListOf<AddressToFull>()
                    // The shared list is rebuilt only when the counts match. For example, three
                    // stored destinations and four rows, one of them with uid 1, leave three rows
                    // and the list is rebuilt. If no uid 1 row was found, the counts differ and
                    // the shared list is left unchanged.
                    if (Variables.instance.addressesToList.size == addresses.size) {
                        addresses.forEach { addrData ->
                            val addr =
                                Variables.instance.addressesToList.firstOrNull { it.uid == addrData.uid }
                            addr?.let {
                                it.populate(addrData)
                                newAddressesToList.add(it)
                            }
                        }
                        // Clearing and then refilling keeps the same list instance that other code
                        // holds.
                        Variables.instance.addressesToList.clear()
                        Variables.instance.addressesToList.addAll(newAddressesToList)
                    }
                    // The metric fires only when at least two destinations remain.
                    if (addresses.size >= 2) AppMetrics.ConfigOrderInfo.onMultiUpper1()
                    // An empty list sends the user back to address selection and resets the back
                    // stack. Otherwise the order configuration sheet opens.
                    if (addresses.isEmpty()) {
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectAddress)
                        SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
                    } else {
                        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.ConfigOrder)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
            )
        }
    }
}

/**
 * The preview renders in both light and dark themes. LocalInspectionMode is true there, so the
 * debug entries show.
 */
@PreviewLightDark
@Composable
fun MultiAddressInputPreview() {
    AndroidTheme() {
        MultiAddressInput()
    }
}
