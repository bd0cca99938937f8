/*
 * Handles the save response. On success it adds the address to the model, shows the saved toast
 * and posts the favourite-addresses settings sheet to the current sheet state. Otherwise it shows
 * the not-saved toast.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddress
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.SyncProtoRes

internal suspend fun DialogAddressInfoSaveAddressSuccess(
    model: SearchModel,
    address: FavouriteAddress,
    toastHost: ToastHost,
    isLoading: MutableState<Boolean>,
    it: BaseRespond<FavouriteAddressResult?>
) {
    if (!it.isSuccess) {
        toastHost.show(R.string.favourite_address_not_saved)
    } else {
        // The model gains the address only after the server reports success.
        model.addAddress(address)
        toastHost.show(R.string.favourite_address_saved)
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddresses)
    }

    // Runs after either branch, so loading always stops.
    isLoading.value = false
}
