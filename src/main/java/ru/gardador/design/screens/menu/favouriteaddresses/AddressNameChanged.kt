/*
 * Mirrors each name edit into the field state and into whichever favourite address Variables
 * currently holds.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState
import ru.gardador.design.prefs.Variables

/**
 * Изменение названия: обновляем состояние поля и выбранный либо сохраняемый адрес.
 */
internal class AddressNameChanged(private val addressName: MutableState<String>) : (String) -> Unit {

    override fun invoke(newValue: String) {
        addressName.value = newValue

        // The save action uses the same selected-first order, so the typed name lands on the
        // object it later validates and sends.
        if (Variables.instance.selectedFavouriteAddress != null) {
            Variables.instance.selectedFavouriteAddress!!.name = newValue
        } else {
            Variables.instance.savedFavouriteAddress.name = newValue
        }
    }
}
