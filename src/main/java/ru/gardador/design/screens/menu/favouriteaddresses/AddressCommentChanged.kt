/*
 * Mirrors each comment edit into the field state and into whichever favourite address Variables
 * currently holds.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.MutableState
import ru.gardador.design.prefs.Variables

/** Изменение комментария: обновляем состояние поля и выбранный либо сохраняемый адрес. */
internal class AddressCommentChanged(private val addressComment: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) {
        addressComment.value = newValue

        // When an existing address is selected, it is edited in place; otherwise the draft for a
        // new one is changed.
        if (Variables.instance.selectedFavouriteAddress != null) {
            Variables.instance.selectedFavouriteAddress!!.comment = newValue
        } else {
            Variables.instance.savedFavouriteAddress.comment = newValue
        }
    }
}
