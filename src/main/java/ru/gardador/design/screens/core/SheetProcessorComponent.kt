/*
 * Routes the app's bottom-sheet states into a stack of five dialog slots, DIALOG_LEVEL_1 to
 * DIALOG_LEVEL_5, and handles the back action between them. processSheet and processAppMenu share
 * one pattern for each sheet. They set the scrim colour, post in SyncProtoRes.BACK_STACK the sheet
 * that back should return to, and post a new DialogLevelInfo into one slot. They then call
 * clearDialogStates, which re-posts the caller's copies of other slots with half background on and
 * pixel background off. processBackStack runs on back: it applies per-sheet guards and side
 * effects, then posts its backStack argument as the new CURRENT_SHEET_STATE. Most of these writes
 * go through postValue, so they are dispatched later on the main thread and reads in the same call
 * still see the old values.
 */
package ru.gardador.design.screens.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.enums.DialogDepth
import ru.gardador.design.enums.SelectPointStack
import ru.gardador.design.models.SearchModel
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.prefs.Constants
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.SearchDriver
import ru.gardador.design.screens.aggregators.CustomAggregatorScreen
import ru.gardador.design.screens.menu.PaymentMethods
import ru.gardador.design.screens.menu.SettingsProfile
import ru.gardador.design.screens.menu.SettingsScreen
import ru.gardador.design.screens.menu.UserOrderFullInfo
import ru.gardador.design.screens.menu.UserOrderHistory
import ru.gardador.design.screens.menu.favouriteaddresses.DialogAddressInfo
import ru.gardador.design.screens.menu.favouriteaddresses.DialogAddressesList
import ru.gardador.design.screens.menu.settings.SettingChangeUserEmail
import ru.gardador.design.screens.menu.settings.SettingChangeUserName
import ru.gardador.design.screens.menu.settings.SettingsChangeUserPhone
import ru.gardador.design.screens.menu.support.SupportProblems
import ru.gardador.design.screens.menu.support.SupportQuestions
import ru.gardador.design.screens.menu.support.SupportQuestionsPart
import ru.gardador.design.screens.menu.support.SupportScreen
import ru.gardador.design.screens.menu.support.SupportWriteMessage
import ru.gardador.design.screens.order.BottomSheetSearchAddress
import ru.gardador.design.screens.order.CarDescriptionScreen
import ru.gardador.design.screens.order.ConfigOrderInfo
import ru.gardador.design.screens.order.MultiAddressInput
import ru.gardador.design.screens.order.OrderMiniData
import ru.gardador.design.screens.order.OrderRate
import ru.gardador.design.screens.order.SelectPaymentMethod
import ru.gardador.design.screens.order.SheetSelectPointOnMap
import ru.gardador.design.screens.order.SheetSettingsFavouriteAddressSelectPointOnMap
import ru.gardador.design.screens.order.additional_fields.AdditionalFieldsScreen
import ru.gardador.design.screens.order.additional_fields.AdditionalFieldsScreenParser
import ru.gardador.design.screens.order.params.OrderComment
import ru.gardador.design.screens.order.params.OrderCreatePlanned
import ru.gardador.design.screens.order.params.OrderParams
import ru.gardador.design.screens.sheets.GiftSheetNew
import ru.gardador.design.utils.AppMetrics

/**
 * Applies one sheet state. The five dialogLevel arguments are the caller's current slot contents.
 * They are used only when another level is cleared, so any level not listed in a branch's
 * clearDialogStates call keeps its current state. Menu and support states are delegated to
 * processAppMenu, and unlisted states fall to the empty else branch. No branch both posts a slot
 * and clears that same slot. If it did, the stale copy posted later would replace the new dialog,
 * because with postValue the last value posted before dispatch wins.
 */
fun processSheet(sheetState: BottomSheetEnums,
                 color: MutableState<Color>,
                 baseActivity: BaseActivity,
                 backStack: BottomSheetEnums,
                 currentAddress: String,
                 useBackground: Boolean,
                 dialogLevel1: DialogLevelInfo,
                 dialogLevel2: DialogLevelInfo,
                 dialogLevel3: DialogLevelInfo,
                 dialogLevel4: DialogLevelInfo,
                 dialogLevel5: DialogLevelInfo,
){
    // Stays false in every branch except OrderIsCreated. It is applied to CAN_SHOW_MOVE_TO_ORDER
    // at the end of the function.
    var lCanShowFullPixelBackground = false
    when(sheetState) {
        BottomSheetEnums.None,
        BottomSheetEnums.OrderIsCreated -> {

            // Only the root state turns the loading screen off. OrderIsCreated leaves it as it is.
            if (sheetState == BottomSheetEnums.None) {
                AppVars.instance.SHOW_LOADING_SCREEN.postValue(false)
            }
            color.value = Color.Transparent
            // For OrderIsCreated this copies the saved flag. For example, if the saved state is
            // true and the live flag is currently true, the flag stays true at the end. For None
            // the flag becomes false.
            lCanShowFullPixelBackground = if (sheetState == BottomSheetEnums.OrderIsCreated)  MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER_SAVED_STATE else false
            // Returning to the root or to a created order discards the in-progress order setup:
            // synced values, the saved estimate, the saved price class (-1), the restore flag and
            // the from-address.
            SyncProtoRes.clearValues()
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price None")
            Variables.instance.savedEstimationPrice = null
            Variables.instance.savedPriceClassAuto = -1
            AppVars.instance.SAVED_ORDER_DATA_RESTORED = false
            Variables.instance.revertAddressFrom()
            MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(0f)
            if (sheetState == BottomSheetEnums.OrderIsCreated) {
                // Overrides the transparent colour set above, so OrderIsCreated shows the scrim
                // only when useBackground is true.
                color.value = if (useBackground) Constants.DEFAULT_DIALOG_BACKGROUND_COLOR else Color.Transparent
            }
            // Every level is marked, so no dialog keeps its pixel background after this state.
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level1,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.Gift,
        BottomSheetEnums.SupportProblems,
        BottomSheetEnums.SupportQuestions,
        BottomSheetEnums.SupportQuestionsPart,
        BottomSheetEnums.SupportWriteMessage,
        BottomSheetEnums.SettingsMenu,
        BottomSheetEnums.SettingMenuProfileChangeName,
        BottomSheetEnums.SettingMenuProfileChangeEmail,
        BottomSheetEnums.SettingMenuProfileChangePhone,
        BottomSheetEnums.SettingMenuAddressesHistory,
        BottomSheetEnums.SettingMenuAddressesHistoryFullInfo,
        BottomSheetEnums.SettingFavouriteAddresses,
        BottomSheetEnums.SettingMenuProfile,
        BottomSheetEnums.SupportMain,
        BottomSheetEnums.SettingFavouriteAddressesInfo,
        BottomSheetEnums.PaymentMethodMenu -> {
            // The scrim colour, back target and slot for these states are chosen in
            // processAppMenu. Other than that, only the final CAN_SHOW_MOVE_TO_ORDER step runs
            // here for them.
            processAppMenu(sheetState, color, baseActivity,
                dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5)
        }

        BottomSheetEnums.AdditionalFieldsScreen -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Back from the additional-fields screen returns to ConfigOrder. The parser screen
            // below returns here instead, so the two form a chain: parser, then fields, then
            // config.
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { AdditionalFieldsScreen() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
        }

        BottomSheetEnums.AdditionalFieldsScreenParser -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Posts into the same slot 1 as AdditionalFieldsScreen, so opening the parser replaces
            // that dialog rather than stacking above it.
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.AdditionalFieldsScreen)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { AdditionalFieldsScreenParser() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
        }

        BottomSheetEnums.SelectAddress -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price SelectAddress")
            Variables.instance.savedEstimationPrice = null
            // If back already points at SelectAddress, it is reset to None so back does not reopen
            // this same sheet. Any other back target is left as it is.
            if (backStack == BottomSheetEnums.SelectAddress) {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            }
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { BottomSheetSearchAddress() }
            )

            // The search sheet lives in slot 2. Levels 1 and 3 to 5 are marked so that only this
            // slot keeps the pixel background.
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level1,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.OrderSearchDriver -> {
            color.value = Color.Transparent
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price OrderSearchDriver")
            Variables.instance.savedEstimationPrice = null
            // The back target is this same state. Because processBackStack posts backStack as the
            // next sheet, back from here asks for OrderSearchDriver again.
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.OrderSearchDriver)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SearchDriver() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)

        }

        BottomSheetEnums.MultiAddressInput -> {
            Variables.instance.savedEstimationPrice = null
            // The flag decides where back leads. When the sheet was opened from order config, back
            // returns to ConfigOrder, otherwise to the address search. Only levels 4 and 5 are
            // marked, so slots 1 and 2 keep their state.
            if (AppVars.instance.MULTI_CALLED_FROM_CONFIG) {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
            } else {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SelectAddress)
            }
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price MultiAddressInput")
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { MultiAddressInput() }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SelectPointOnMap -> {
            color.value = Color.Transparent
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price SelectPointOnMap")
            Variables.instance.savedEstimationPrice = null
            // The back target follows where the map picker was opened from. Any other value leaves
            // BACK_STACK as it was.
            when(Variables.instance.pickMapPointBackStack) {
                SelectPointStack.FromMultiAddress -> SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.MultiAddressInput)
                SelectPointStack.FromFavouriteAddress -> SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddressesInfo)
                SelectPointStack.FromSearchAddress -> SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SelectAddress)
                else -> {}
            }
            // This is the only sheet here that sets useHalfBackground to false explicitly.
            // Combined with the transparent colour, the map stays visible under the picker.
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                useHalfBackground = false,
                composable = { SheetSelectPointOnMap(currentAddress) }
            )
            // The picker takes the top slot, and levels 1 to 4 are all marked in the call below.
            SyncProtoRes.DIALOG_LEVEL_5.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level1
            )
        }

        BottomSheetEnums.OrderCreatePlanned -> {
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price OrderCreatePlanned")
            Variables.instance.savedEstimationPrice = null
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.OrderParams)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { OrderCreatePlanned() }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
        }

        BottomSheetEnums.ConfigOrder -> {
            // The scrim is shown only when useBackground is true, as in the OrderIsCreated branch.
            // Back from ConfigOrder goes to the root.
            color.value = if (useBackground) Constants.DEFAULT_DIALOG_BACKGROUND_COLOR else Color.Transparent
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { ConfigOrderInfo() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SettingFavouriteAddressSelectPointOnMap -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price SettingFavouriteAddressSelectPointOnMap")
            // This reads the current value of BACK_STACK, which is not yet affected by posts made
            // in this call. When the picker was reached from MultiAddressInput, the saved price
            // and the back target are both kept.
            if (SyncProtoRes.BACK_STACK.value != BottomSheetEnums.MultiAddressInput) {
                Variables.instance.savedEstimationPrice = null
                // Back is redirected to the favourites list only when no favourite address is
                // being edited. The SettingFavouriteAddresses branch of processAppMenu clears
                // savedFavouriteAddress, which makes the blank check true after that list was
                // opened.
                if (Variables.instance.savedFavouriteAddress.isBlank() && Variables.instance.selectedFavouriteAddress == null) {
                    SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddresses)
                }
            }
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SheetSettingsFavouriteAddressSelectPointOnMap() }
            )
            SyncProtoRes.DIALOG_LEVEL_4.postValue(dialogData)

            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.OrderComment -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // No back target is posted and no level is cleared. Back uses whatever BACK_STACK
            // already holds, and the lower slots keep their state.
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { OrderComment() }
            )
            SyncProtoRes.DIALOG_LEVEL_5.postValue(dialogData)
        }

        BottomSheetEnums.OrderCarInfo -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { CarDescriptionScreen() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
        }

        BottomSheetEnums.OrderShowAggregators -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // A back target of ConfigOrder is kept. Otherwise back goes to ConfigOrder when an
            // estimate is saved and to None when it is not. For example, with backStack None and
            // savedEstimationPrice null, back posts None.
            if (backStack != BottomSheetEnums.ConfigOrder) {
                if (Variables.instance.savedEstimationPrice != null) SyncProtoRes.BACK_STACK.postValue(
                    BottomSheetEnums.ConfigOrder) else SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            }
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { CustomAggregatorScreen() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        // Same back target and marked levels as OrderParams below. The payment picker and the
        // params sheet both use slot 2 over the config sheet in slot 1.
        BottomSheetEnums.OrderSelectPaymentMethod -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SelectPaymentMethod() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.WebView -> {
            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price WebView")
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Like OrderComment, this posts to slot 5 without changing BACK_STACK and without
            // clearing any level.
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { WebView() }
            )

            SyncProtoRes.DIALOG_LEVEL_5.postValue(dialogData)
        }

        BottomSheetEnums.OrderWaitRate -> {
                LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price OrderWaitRate")
                Variables.instance.savedEstimationPrice = null
                color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
                // As with OrderSearchDriver, the back target is this same state, so back from the
                // rating sheet asks for OrderWaitRate again.
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.OrderWaitRate)
                val dialogData = DialogLevelInfo(
                    usePixelBackground = true,
                    composable = { OrderRate() }
                )

                SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
                clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                    DialogDepth.Level2,
                    DialogDepth.Level3,
                    DialogDepth.Level4,
                    DialogDepth.Level5
                )
        }

        BottomSheetEnums.OrderMiniData -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR

            LogUtils.saveLog("CONFIG_ORDER_INFO", "Clear SAVED price OrderMiniData")
            Variables.instance.savedEstimationPrice = null
            // No back target is posted here. processBackStack shows the order progress info when
            // leaving this sheet while active orders exist.
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { OrderMiniData() }
            )

            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)

        }

        BottomSheetEnums.OrderParams -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.ConfigOrder)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { OrderParams() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        else -> {}
    }

    // The flag is changed only while it is true, and then only to the local value. So this step
    // can switch it off but never on. For example, a true flag followed by ConfigOrder becomes
    // false, while a false flag is left untouched by every state.
    if (MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.value == true) {
        MapSaves.instance.CAN_SHOW_MOVE_TO_ORDER.postValue(lCanShowFullPixelBackground)
    }
}

// Hides the dialogs at the given depths, keeping their content.
private fun clearDialogStates(dialogLevel1: DialogLevelInfo,
                              dialogLevel2: DialogLevelInfo,
                              dialogLevel3: DialogLevelInfo,
                              dialogLevel4: DialogLevelInfo,
                              dialogLevel5: DialogLevelInfo,
                              vararg items: DialogDepth) {
    // An empty depth list changes nothing. The SettingMenuAddressesHistoryFullInfo branch relies
    // on this when it passes no depths.
    if (items.isEmpty()) return
    // Each listed depth re-posts the matching argument, not the live slot value. So a slot can be
    // set back to what the caller held when the sheet state was applied.
    items.forEach { item ->
        when(item) {
            // copy keeps the composable and all other fields of the data class and changes only
            // the two background flags.
            DialogDepth.Level1 -> SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogLevel1.copy(useHalfBackground = true, usePixelBackground = false))
            DialogDepth.Level2 -> SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogLevel2.copy(useHalfBackground = true, usePixelBackground = false))
            DialogDepth.Level3 -> SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogLevel3.copy(useHalfBackground = true, usePixelBackground = false))
            DialogDepth.Level4 -> SyncProtoRes.DIALOG_LEVEL_4.postValue(dialogLevel4.copy(useHalfBackground = true, usePixelBackground = false))
            DialogDepth.Level5 -> SyncProtoRes.DIALOG_LEVEL_5.postValue(dialogLevel5.copy(useHalfBackground = true, usePixelBackground = false))
            // Level 0 is the map itself and holds no dialog.
            DialogDepth.Level0 -> {}
        }
    }
}

/**
 * Handles the settings, support, gift, favourites, history and payment sheets that processSheet
 * delegates, following the same colour, back target, slot and clear pattern. Any other state does
 * nothing. Unlike processSheet, it does not touch CAN_SHOW_MOVE_TO_ORDER, which processSheet
 * updates after this returns.
 */
fun processAppMenu(sheetState: BottomSheetEnums,
                   color: MutableState<Color>,
                   baseActivity: BaseActivity,
                   dialogLevel1: DialogLevelInfo,
                   dialogLevel2: DialogLevelInfo,
                   dialogLevel3: DialogLevelInfo,
                   dialogLevel4: DialogLevelInfo,
                   dialogLevel5: DialogLevelInfo,
){
    when(sheetState) {
        BottomSheetEnums.Gift -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // The gift sheet goes in slot 1 with back to the root. No level is cleared, so any
            // dialogs above slot 1 keep their state.
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { GiftSheetNew() }
            )

            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
        }

        BottomSheetEnums.SupportProblems -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Back from the problem list goes to the order details sheet. That sheet clears
            // selectedSupportProblem when it opens.
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingMenuAddressesHistoryFullInfo)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SupportProblems() }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SupportQuestions -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SupportMain)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SupportQuestions() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level4,
                DialogDepth.Level5,
                DialogDepth.Level3
            )
        }

        BottomSheetEnums.SupportQuestionsPart -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SupportQuestions)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SupportQuestionsPart() }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
        }

        BottomSheetEnums.SupportWriteMessage -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SupportWriteMessage(baseActivity) }
            )
            // The slot depends on how the message screen was reached. With no selected problem it
            // sits in slot 2 and back goes to SupportMain. With a problem selected it sits in slot
            // 4 above the problem list in slot 3, and back goes to SupportProblems.
            if (Variables.instance.selectedSupportProblem == null) {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SupportMain)
                SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            } else {
                SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SupportProblems)
                SyncProtoRes.DIALOG_LEVEL_4.postValue(dialogData)
            }
        }

        BottomSheetEnums.SettingsMenu -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SettingsScreen() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SettingMenuProfileChangeName -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingMenuProfile)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SettingChangeUserName(baseActivity) }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
        }

        BottomSheetEnums.SettingMenuProfileChangeEmail -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingMenuProfile)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SettingChangeUserEmail(baseActivity) }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
        }

        BottomSheetEnums.SettingMenuProfileChangePhone -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingMenuProfile)
            // Unlike the name and email screens, the phone screen starts with useHalfBackground
            // set as well as usePixelBackground.
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                useHalfBackground = true,
                composable = { SettingsChangeUserPhone() }
            )
            SyncProtoRes.DIALOG_LEVEL_3.postValue(dialogData)
        }

        BottomSheetEnums.SettingMenuAddressesHistory -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Resets the order id before the history list opens, so no earlier order is carried
            // into it.
            Variables.instance.orderIdToOpen = ""
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = {  UserOrderHistory() }
            )
            // History uses slot 4, and levels 1, 2, 3 and 5 are marked, leaving it as the only
            // full-background dialog.
            SyncProtoRes.DIALOG_LEVEL_4.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level1,
                DialogDepth.Level3,
                DialogDepth.Level2,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SettingMenuAddressesHistoryFullInfo -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Clearing the selected problem here means a support message started from this order's
            // problem list is placed by SupportWriteMessage according to the selection made after
            // this point.
            Variables.instance.selectedSupportProblem = null
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingMenuAddressesHistory)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { UserOrderFullInfo() }
            )
            SyncProtoRes.DIALOG_LEVEL_5.postValue(dialogData)
            // No depths are passed, so this call returns at once and every other slot keeps its
            // state.
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5)
        }

        BottomSheetEnums.SettingFavouriteAddresses -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            // Starting the favourites list discards any partly entered favourite address. This
            // feeds the blank check in processSheet's SettingFavouriteAddressSelectPointOnMap
            // branch.
            Variables.instance.savedFavouriteAddress.clear()
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { DialogAddressesList() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SettingMenuProfile -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingsMenu)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SettingsProfile(baseActivity) }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SupportMain -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            // Opening the support root clears any selected problem, so a message written from here
            // goes to slot 2 with back to SupportMain.
            Variables.instance.selectedSupportProblem = null
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { SupportScreen() }
            )
            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.SettingFavouriteAddressesInfo -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.SettingFavouriteAddresses)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { DialogAddressInfo() }
            )
            SyncProtoRes.DIALOG_LEVEL_2.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        BottomSheetEnums.PaymentMethodMenu -> {
            color.value = Constants.DEFAULT_DIALOG_BACKGROUND_COLOR
            SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.None)
            val dialogData = DialogLevelInfo(
                usePixelBackground = true,
                composable = { PaymentMethods() }
            )

            SyncProtoRes.DIALOG_LEVEL_1.postValue(dialogData)
            clearDialogStates(dialogLevel1, dialogLevel2, dialogLevel3, dialogLevel4, dialogLevel5,
                DialogDepth.Level2,
                DialogDepth.Level3,
                DialogDepth.Level4,
                DialogDepth.Level5
            )
        }

        else -> {}
    }
}

/**
 * Handles the back action. The sheet that becomes current is the backStack argument, except in the
 * early-return cases below. processSheet's branches write the back candidates into
 * SyncProtoRes.BACK_STACK. Note that posting a new CURRENT_SHEET_STATE is the only way this
 * function changes sheets. It never posts dialog slots itself.
 */
fun processBackStack(
    showFullLoadingScreen: Boolean,
    orderCreateIsLoading: Boolean,
    sheetState: BottomSheetEnums,
    backStack: BottomSheetEnums,
){
    LogUtils.saveLog("processBackStack", "on click")
    // Back is ignored while the full loading screen or order creation is in progress.
    if (showFullLoadingScreen || orderCreateIsLoading) return
    // The cache is reloaded whenever back leads to the root. This happens before the per-sheet
    // checks, so it also runs when one of them returns early.
    if (backStack == BottomSheetEnums.None) SearchModel.INSTANCE?.loadFromCache(true)
    when(sheetState) {
        // With no addresses entered, back from search goes straight to the root whatever backStack
        // says. The return also skips the map recentering and the final post. For example, with
        // backStack ConfigOrder and an empty list, the next state is None and the cache is not
        // reloaded.
        BottomSheetEnums.SelectAddress -> {
            if (Variables.instance.addressesToList.isEmpty()) {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.None)
                return
            }
        }
        // With no addresses, back from multi-address input goes to SelectAddress instead of the
        // recorded target.
        BottomSheetEnums.MultiAddressInput -> {
            if (Variables.instance.addressesToList.isEmpty()) {
                SyncProtoRes.CURRENT_SHEET_STATE.postValue(BottomSheetEnums.SelectAddress)
                return
            }
        }
        BottomSheetEnums.ConfigOrder -> {
            AppMetrics.ConfigOrderInfo.onClickBack()
        }
        BottomSheetEnums.OrderShowAggregators -> {
            AppMetrics.Aggregators.onClickCancel()
            // While aggregator calls are active, back only asks for the cancel confirmation dialog
            // and stays on this sheet.
            if (SyncProtoRes.HAS_AGGREGATORS_CALLS) {
                SyncProtoRes.CAN_SHOW_DIALOG_CANCEL_AGGREGATORS.postValue(true)
                return
            }
            SyncProtoRes.HAS_AGGREGATORS_CALLS = false
            // With no active calls, back marks the order as canceled and cancels it, then
            // continues to the normal back-target post.
            SyncProtoRes.ORDER_IS_CANCELED = true
            SyncProtoRes.cancelActiveOrder()
        }
        else -> {}
    }
    // Leaving order config resets the map bottom margin, clears the drawn and saved car patches,
    // and lets the map position change again.
    if (sheetState == BottomSheetEnums.ConfigOrder) {
        MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(0f)
        MapSaves.instance.YA_MAP_CAR_PATCHES.postValue(emptyList())
        MapSaves.instance.YA_MAP_CAR_PATCHES_SAVED_INSTANCE.clear()
        MapSaves.instance.CAN_CHANGE_POSITION.postValue(true)

    }
    // Going from search back to the root moves the map to the selected from-point. The root step
    // below excludes SelectAddress, so this move is not replaced by the user position.
    if (sheetState == BottomSheetEnums.SelectAddress && backStack == BottomSheetEnums.None) {
        val cur_point = Variables.instance.SELECTED_ADDRESS_FROM_POINT
        MapSaves.instance.MAP_FAST_MOVE_GEO_POINT.postValue(cur_point)
    }
    if (sheetState == BottomSheetEnums.OrderMiniData) {
        // A null list of active orders counts as empty, so the progress info is shown only when at
        // least one active order exists.
        val activeOrders = SyncProtoRes.ACTIVE_ORDERS.value ?: emptyList()
        if (activeOrders.isNotEmpty()) {
            SyncProtoRes.showOrderProgressInfo.postValue(true)
        }
    }

    // Reaching the root resets the saved category and recenters on the user, except when leaving
    // OrderSearchDriver or SelectAddress.
    if (backStack == BottomSheetEnums.None) {
        Variables.instance.savedCurrentSheetCategory = BottomSheetEnums.None
        if (sheetState != BottomSheetEnums.OrderSearchDriver && sheetState != BottomSheetEnums.SelectAddress) MapSaves.instance.MAP_FAST_MOVE_GEO_POINT.postValue(ApiVariables.userPosition)
    }
    // Posted last, after all side effects above. Every path that does not return early ends on the
    // backStack argument.
    SyncProtoRes.CURRENT_SHEET_STATE.postValue(backStack)
}
