package ru.gardador.design.screens.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.gardador.api.data.api.address.AddressToFull
import ru.gardador.design.R
import ru.gardador.design.components.BaseDialog
import ru.gardador.design.components.BrandButton
import ru.gardador.design.components.BrandText
import ru.gardador.design.components.fields.BrandField
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.PickMapPointCaller
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.extensions.rememberModelFactory
import ru.gardador.design.models.ApiAddressSearchModel
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.theme.COLOR_GRAY

// The point pickers of the address search, the multi-address list and the favourite addresses.
// While one of them is open, SearchModel writes the address under the map pin where
// pickMapPointCalledFromOrderIdef and pickMapPointBackStack say.

/**
 * Sheet SelectPointOnMap: the map stays free to move; the address under the pin is shown with the
 * button that takes it.
 */
@Composable
fun SheetSelectPointOnMap(currentAddress: String) {
    BaseDialog(
        title = "",
        topPadding = 16.dp,
        bottomDialogContent = {
            BrandButton(
                text = stringResource(R.string.select),
                onClick = { finishPointPick(null) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    ) {
        item {
            BrandText(text = currentAddress, fontSize = 18)
        }
    }
}

/**
 * Sheet SettingFavouriteAddressSelectPointOnMap: an address is found by its text, or the pin is
 * placed on the map (SelectPointOnMap, which returns to the same caller).
 */
@Composable
fun SheetSettingsFavouriteAddressSelectPointOnMap() {
    val model = viewModel<ApiAddressSearchModel>(factory = rememberModelFactory())
    val addresses by model.addresses.observeAsState(listOf())
    var query by remember { mutableStateOf("") }

    LaunchedEffect(Unit) { model.getPopularAddresses() }

    BaseDialog(
        modifier = Modifier.fillMaxHeight(),
        title = stringResource(R.string.enter_address),
    ) {
        item {
            BrandField(
                modifier = Modifier.fillMaxWidth(),
                value = query,
                onValueChange = {
                    query = it
                    if (it.isBlank()) model.getPopularAddresses() else model.searchAddress(it)
                },
            )
        }
        item {
            BrandText(
                text = "На карте",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectPointOnMap) }
                    .padding(vertical = 16.dp),
                fontSize = 16,
            )
        }
        items(addresses) { item ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { finishPointPick(item.toAddressToFull()) }
                    .padding(vertical = 8.dp)
            ) {
                BrandText(text = item.title, fontSize = 16)
                BrandText(text = item.cityExt, color = COLOR_GRAY, fontSize = 14)
            }
        }
    }
}

/**
 * Takes the picked address (null: the one SearchModel already wrote for the pin) to the screen
 * that asked for it, and ends the pick so later map moves change no address.
 */
internal fun finishPointPick(picked: AddressToFull?) {
    val vars = Variables.instance
    val next = when (vars.pickMapPointBackStack) {
        SelectPointStack.FromMultiAddress -> {
            if (picked != null) vars.bufferedAddressTo = picked
            vars.processBufferedAddressTo()
            BottomSheetEnums.MultiAddressInput
        }
        SelectPointStack.FromFavouriteAddress -> {
            if (picked != null) vars.savedFavouriteAddress.populate(picked)
            BottomSheetEnums.SettingFavouriteAddressesInfo
        }
        else -> {
            if (vars.addressesToList.isNotEmpty() && vars.addressFrom.addressExt.isNotBlank()) BottomSheetEnums.ConfigOrder
            else BottomSheetEnums.SelectAddress
        }
    }
    vars.pickMapPointCalledFromOrderIdef = PickMapPointCaller.None
    vars.pickMapPointBackStack = SelectPointStack.None
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(next)
}
