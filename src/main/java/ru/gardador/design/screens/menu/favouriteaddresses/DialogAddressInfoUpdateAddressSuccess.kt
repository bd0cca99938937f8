/*
 * Handles the update response by showing a toast for either outcome. Only on success does it post
 * the favourite-addresses settings sheet.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddressResult
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes

internal suspend fun DialogAddressInfoUpdateAddressSuccess(
    toastHost: ToastHost,
    isLoading: MutableState<Boolean>,
    it: BaseRespond<FavouriteAddressResult?>
) {
    if (it.isSuccess) {
        toastHost.show(R.string.favourite_address_updated)
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SettingFavouriteAddresses)
    } else {
        toastHost.show(R.string.favourite_address_not_updated)
    }

    // Cleared whatever isSuccess was, so the caller's loading state always ends here.
    isLoading.value = false
}
