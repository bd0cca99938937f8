/*
 * Fixed, read-only lists of BottomSheetEnums values that callers check for membership to decide
 * per-sheet behaviour. The lists overlap; for example, ConfigOrder appears in both DRAW_PATH_LIST
 * and CLICK_OUT_DIALOGS, so a sheet can fall into several groups at once.
 */
package ru.gardador.design.prefs

import ru.gardador.design.enums.BottomSheetEnums

object IgnoreVars {
    val IGNORE_DRAW_BACK_ARROW = listOf(
        BottomSheetEnums.None,
        BottomSheetEnums.OrderSearchDriver,
        BottomSheetEnums.OrderIsCreated,
        BottomSheetEnums.OrderWaitRate
    )
    val DRAW_ARROW_LIST = listOf(
        BottomSheetEnums.SettingMenuProfile,
        BottomSheetEnums.SettingsMenu
    )

    val DRAW_PATH_LIST = listOf(
        BottomSheetEnums.ConfigOrder,
        BottomSheetEnums.OrderComment,
        BottomSheetEnums.OrderSelectPaymentMethod,
        BottomSheetEnums.OrderParams,
        BottomSheetEnums.OrderCarInfo
    )

    val CLICK_OUT_DIALOGS = listOf(
        BottomSheetEnums.ConfigOrder,
        BottomSheetEnums.None,
        BottomSheetEnums.OrderIsCreated
    )
}
