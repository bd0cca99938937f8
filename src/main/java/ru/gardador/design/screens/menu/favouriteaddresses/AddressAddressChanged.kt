/*
 * Writes each edited address string into the held MutableState; no favourite address in Variables
 * is touched.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState

/** Изменение адреса: обновляем только состояние поля. */
internal class AddressAddressChanged(private val addressAddress: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) {
        addressAddress.value = newValue
    }
}
