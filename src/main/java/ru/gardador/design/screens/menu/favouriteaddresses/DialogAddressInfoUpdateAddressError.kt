/*
 * Handles a failed update by showing the not-updated toast and clearing the loading flag.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

import ru.gardador.api.interfaces.ToastHost
import ru.gardador.design.R

internal fun DialogAddressInfoUpdateAddressError(
    toastHost: ToastHost,
    isLoading: MutableState<Boolean>,
    it: Throwable
) {
    toastHost.show(R.string.favourite_address_not_updated)
    isLoading.value = false
}
