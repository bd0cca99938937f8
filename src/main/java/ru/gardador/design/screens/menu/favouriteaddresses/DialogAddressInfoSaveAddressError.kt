/*
 * Handles a failed save by showing the not-saved toast and clearing the loading flag.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R

internal fun DialogAddressInfoSaveAddressError(
    toastHost: ToastHost,
    isLoading: MutableState<Boolean>,
    it: Throwable
) {
    toastHost.show(R.string.favourite_address_not_saved)
    isLoading.value = false
}
