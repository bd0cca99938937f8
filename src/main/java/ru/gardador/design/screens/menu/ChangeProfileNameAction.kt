/*
 * Menu action that, when invoked, posts the profile-name-change sheet as the shared current
 * bottom-sheet state.
 */
package ru.gardador.design.screens.menu

import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.SyncProtoRes

internal object ChangeProfileNameAction : () -> Unit {

    override fun invoke() {
        SyncProtoRes.CURRENT_SHEET_STATE.postValue(
            BottomSheetEnums.SettingMenuProfileChangeName
        )
    }
}
