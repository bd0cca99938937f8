/*
 * Validates the favourite address being edited, then either saves it as new or updates the
 * existing one. The path depends on whether Variables holds a selected address. With none, the
 * draft in savedFavouriteAddress is checked and saveAddress runs; otherwise the selected address
 * is checked and passed to updateAddress. Both branches apply the same three checks and show the
 * first failing one as a toast instead of calling the server.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState
import ru.gardador.api.data.CoroutineHost
import ru.gardador.api.interfaces.ToastHost
import ru.gardador.api.utils.modules.ApiUtils
import ru.gardador.design.R
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.Variables
import ru.gardador.design.utils.AppMetrics

/**
 * Проверяет поля и сохраняет новый адрес либо обновляет выбранный.
 */
internal class SaveOrUpdateAddressAction(
    private val toastHost: ToastHost,
    private val coroutineHost: CoroutineHost,
    private val apiUtils: ApiUtils,
    private val isLoading: MutableState<Boolean>,
    private val searchModel: SearchModel,
) : () -> Unit {

    override fun invoke() {
        // The metric is recorded on every press, including ones that then fail validation.
        AppMetrics.MyAddresses.onSave()

        if (Variables.instance.selectedFavouriteAddress == null) {
            // A null name becomes empty, so it fails the name check below.
            val name = Variables.instance.savedFavouriteAddress.name.orEmpty()
            val address = Variables.instance.savedFavouriteAddress
            // Checks run in order and the first match wins: the model's own isBlank, then an empty
            // address line, then an empty name. For example, a blank address with a filled name
            // yields the enter-address message.
            val errorRes = when {
                address.isBlank() -> R.string.favourite_address_enter_name_or_address
                address.address.isBlank() -> R.string.favourite_address_enter_address
                name.isBlank() -> R.string.favourite_address_enter_name
                else -> null
            }

            if (errorRes == null) {
                saveAddress(
                    coroutineHost = coroutineHost,
                    apiUtils = apiUtils,
                    isLoading = isLoading,
                    searchModel = searchModel,
                    toastMsg = toastHost,
                )
            } else {
                toastHost.show(errorRes)
            }
        } else {
            // The selected address is non-null in this branch, so the later !! reads assume it
            // stays set during this call.
            val name = Variables.instance.selectedFavouriteAddress?.name.orEmpty()
            val errorRes = when {
                Variables.instance.selectedFavouriteAddress!!.isBlank() -> R.string.favourite_address_enter_name_or_address
                Variables.instance.selectedFavouriteAddress!!.address.isBlank() -> R.string.favourite_address_enter_address
                name.isBlank() -> R.string.favourite_address_enter_name
                else -> null
            }

            if (errorRes == null) {
                // The selected object itself is sent, carrying the name and comment edits the
                // change handlers wrote into it.
                updateAddress(
                    coroutineHost = coroutineHost,
                    apiUtils = apiUtils,
                    isLoading = isLoading,
                    toastHost = toastHost,
                    address = Variables.instance.selectedFavouriteAddress!!,
                )
            } else {
                toastHost.show(errorRes)
            }
        }
    }
}
