/*
 * Draws the overlay above the map for the current bottom-sheet state: a full-screen backdrop whose
 * tap goes back one step, five stacked dialog levels, a back arrow for some sheets, and aggregator
 * hints. State comes in as LiveData from SyncProtoRes, Variables and MapSaves, read with
 * observeAsState, and the function also writes back into those shared singletons. When sheetState,
 * backStack, currentAddress or useBackground changes, a LaunchedEffect passes the observed levels
 * to processSheet. For OrderIsCreated it then hides all five dialogs. Levels are drawn in order 1
 * to 5 in one Box, so a higher level's scrim and dialog sit over lower ones.
 */
package ru.gardador.design.screens.core

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.gardador.api.utils.modules.LogUtils
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.DialogVisibility
import ru.gardador.design.components.colorAnimation
import ru.gardador.design.data.DialogLevelInfo
import ru.gardador.design.enums.AggregatorHintEnum
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.extensions.rememberSettingUtils
import ru.gardador.design.prefs.IgnoreVars
import ru.gardador.design.prefs.MapSaves
import ru.gardador.design.prefs.SyncProtoRes
import ru.gardador.design.prefs.Variables
import ru.gardador.design.screens.hints.AggregatorHints

/**
 * Returns false for SelectPointOnMap, OrderIsCreated and None, and true for every other state; for
 * example, OrderCarInfo falls to the else branch and gives true.
 */
fun isEnableClick(sheetState: BottomSheetEnums): Boolean {
    return when (sheetState) {
        BottomSheetEnums.SelectPointOnMap,
        BottomSheetEnums.OrderIsCreated -> false

        else -> {
            sheetState !in listOf(
                BottomSheetEnums.None, BottomSheetEnums.OrderIsCreated
            )
        }
    }
}

/**
 * Called on each recomposition, so every unguarded statement in the body runs again whenever any
 * observed LiveData or parameter changes.
 */
@Composable
fun SheetsProcessor(
    baseActivity: BaseActivity, sheetState: BottomSheetEnums, currentAddress: String, backStack: BottomSheetEnums
) {
    // Written on each recomposition, so savedCurrentSheetCategory holds the state from the latest
    // composition, not only from the latest change.
    Variables.instance.savedCurrentSheetCategory = sheetState
    // Target colour for the backdrop. It starts transparent and is handed to processSheet, which
    // receives this MutableState and can set it; the animation below follows it.
    val backgroundColorState = remember { mutableStateOf<Color>(Color.Transparent) }
    // While any sheet other than None is shown, the preloaded addresses are cleared again on every
    // recomposition.
    if (sheetState != BottomSheetEnums.None) {
        MapSaves.instance.preloadedPopularAddresses = emptyList()
        MapSaves.instance.preloadedAddress = null
    }
    val enableClick = isEnableClick(sheetState)
    val utils = rememberSettingUtils()
    val useBackground by Variables.instance.useBackground.observeAsState(true)
    // Outside taps are allowed only when useBackground is true and isEnableClick agrees.
    // useBackground counts as true until the LiveData emits. With useBackground false, no sheet
    // gets the outside-tap handler.
    val clickOutEnabled = if (useBackground) enableClick else false
    val backgroundColorMod = Modifier.fillMaxSize()
    // Each change of the target colour starts a 450 ms tween from the colour currently shown.
    val backgroundColor by animateColorAsState(
        targetValue = backgroundColorState.value,
        animationSpec = tween(durationMillis = 450),
        label = "first_background_animation"
    )
    // Until a level's LiveData has a value, an empty DialogLevelInfo() stands in, so the level's
    // dialog and scrim follow that default's flags.
    val dialogLevel1 by SyncProtoRes.DIALOG_LEVEL_1.observeAsState(DialogLevelInfo())
    val dialogLevel2 by SyncProtoRes.DIALOG_LEVEL_2.observeAsState(DialogLevelInfo())
    val dialogLevel3 by SyncProtoRes.DIALOG_LEVEL_3.observeAsState(DialogLevelInfo())
    val dialogLevel4 by SyncProtoRes.DIALOG_LEVEL_4.observeAsState(DialogLevelInfo())
    val dialogLevel5 by SyncProtoRes.DIALOG_LEVEL_5.observeAsState(DialogLevelInfo())
    val dialogLevelAnimation2 = colorAnimation(
        animationState = dialogLevel2.canShowDialog,
        workingState = Color.Black.copy(alpha = 0.5f)
    )
    val dialogLevelAnimation3 = colorAnimation(
        animationState = dialogLevel3.canShowDialog,
        workingState = Color.Black.copy(alpha = 0.5f)
    )
    val dialogLevelAnimation4 = colorAnimation(
        animationState = dialogLevel4.canShowDialog,
        workingState = Color.Black.copy(alpha = 0.5f)
    )
    val dialogLevelAnimation5 = colorAnimation(
        animationState = dialogLevel5.canShowDialog,
        workingState = Color.Black.copy(alpha = 0.5f)
    )

    // A var because the outside-tap handler may be chained onto it below.
    var backgroundMod = backgroundColorMod.background(backgroundColor)

    // Passed unchanged to processBackStack from every tap handler in this function.
    val orderCreateIsLoading by Variables.instance.orderCreateIsLoading.observeAsState(false)

    if (clickOutEnabled) {
        // Logs the tap. It goes back a step only for sheets outside IgnoreVars.CLICK_OUT_DIALOGS,
        // so those sheets take the tap but do nothing with it.
        backgroundMod = backgroundMod.clickWithoutAnimation {
            LogUtils.saveLog("SheetsProcessor", "on click out")
            if (sheetState !in IgnoreVars.CLICK_OUT_DIALOGS) {
                processBackStack(false, orderCreateIsLoading, sheetState, backStack)
            }
        }
    }

    // Read here so that AggregatorHints at the end of the layout can receive it; None until the
    // LiveData emits.
    val aggregatorHintState by SyncProtoRes.AGGREGATOR_HINT_STATE.observeAsState(AggregatorHintEnum.None)

    val dialogModifier = Modifier.fillMaxWidth().offset(0.dp, 0.dp)

    // imePadding shrinks this Box while the keyboard is open, so content aligned to the inner
    // Box's bottom moves up above the keyboard.
    Box(modifier = backgroundMod.imePadding(), contentAlignment = Alignment.TopStart) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // For sheets outside DRAW_PATH_LIST, the route on the map is cleared during
            // composition, so it repeats on every recomposition. The price estimate is moved to
            // savedEstimationPrice, then nulled, the car patch list is emptied, and the bottom
            // margin is set to 0.
            if (sheetState !in IgnoreVars.DRAW_PATH_LIST) {
                // OrderCarInfo skips the copy, so the earlier saved price stays, while the current
                // estimate is still nulled on the next line.
                if (sheetState != BottomSheetEnums.OrderCarInfo) {
                    Variables.instance.estimationPrice?.let {
                        Variables.instance.savedEstimationPrice = it
                    }
                }
                Variables.instance.estimationPrice = null
                MapSaves.instance.YA_MAP_CAR_PATCHES.postValue(emptyList())
                MapSaves.instance.YA_MAP_CAR_PATCHES_SAVED_INSTANCE.clear()
                MapSaves.instance.MAP_BOTTOM_MARGIN.postValue(0f)
            }
            // Posted when the sheet (or what it shows) changes, not on every recomposition: each
            // posted level recomposes this function, so posting from composition never settles.
            LaunchedEffect(sheetState, backStack, currentAddress, useBackground) {
                // The dialog levels are not effect keys, so processSheet gets the values captured
                // at launch, and later level changes alone do not run it again.
                processSheet(
                    sheetState,
                    backgroundColorState,
                    baseActivity,
                    backStack,
                    currentAddress,
                    useBackground,
                    dialogLevel1,
                    dialogLevel2,
                    dialogLevel3,
                    dialogLevel4,
                    dialogLevel5
                )

                // Runs after processSheet for the same launch. If the order-info hint has not been
                // shown yet, the backdrop target is reset to transparent. The back stack is then
                // set to OrderIsCreated.
                if (sheetState == BottomSheetEnums.OrderIsCreated) {
                    val hintDialogShowed = utils.readSetting().showHintDialogOrderInfo
                    if (!hintDialogShowed) {
                        backgroundColorState.value = Color.Transparent
                    }
                    SyncProtoRes.BACK_STACK.postValue(BottomSheetEnums.OrderIsCreated)
                    // Each level is copied from the snapshot taken at launch with the dialog
                    // hidden and its background allowed. Its other fields come back as they were
                    // in that snapshot.
                    SyncProtoRes.DIALOG_LEVEL_1.postValue(
                        dialogLevel1.copy(
                            canShowDialog = false, canShowBackground = true
                        )
                    )
                    SyncProtoRes.DIALOG_LEVEL_2.postValue(
                        dialogLevel2.copy(
                            canShowDialog = false, canShowBackground = true
                        )
                    )
                    SyncProtoRes.DIALOG_LEVEL_3.postValue(
                        dialogLevel3.copy(
                            canShowDialog = false, canShowBackground = true
                        )
                    )
                    SyncProtoRes.DIALOG_LEVEL_4.postValue(
                        dialogLevel4.copy(
                            canShowDialog = false, canShowBackground = true
                        )
                    )
                    SyncProtoRes.DIALOG_LEVEL_5.postValue(
                        dialogLevel5.copy(
                            canShowDialog = false, canShowBackground = true
                        )
                    )
                }
            }

            // Level 1 has no scrim Box; its dialog sits directly over the backdrop and takes the
            // full width through dialogModifier.
            DialogVisibility(
                dialogModifier,
                isVisible = dialogLevel1.canShowDialog
            ) {
                dialogLevel1.dialog?.invoke()
            }
            // The scrim is added before the level's dialog, so the dialog draws above it, and a
            // tap on the scrim goes back one step. With canShowBackground false, an empty Box with
            // no click handler takes its place.
            if (dialogLevel2.canShowDialog) {
                if (dialogLevel2.canShowBackground) {

                    val onClick = {
                        LogUtils.saveLog("processBackStack", "on click 2")
                        processBackStack(false, orderCreateIsLoading, sheetState, backStack)
                    }
                    // Level 2's scrim uses fillMaxSize. Levels 3 to 5 use matchParentSize, which
                    // takes the Box's size after its other children are measured and does not
                    // change that size.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(dialogLevelAnimation2)
                            .clickWithoutAnimation(onClick = onClick)
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
            DialogVisibility(
                dialogModifier,
                isVisible = dialogLevel2.canShowDialog
            ) {
                dialogLevel2.dialog?.invoke()
            }
            // Same scrim and dialog pairing as level 2, one layer higher, so level 3's scrim
            // covers levels 1 and 2.
            if (dialogLevel3.canShowDialog) {
                if (dialogLevel3.canShowBackground) {

                    val onClick = {
                        LogUtils.saveLog("processBackStack", "on click 3")
                        processBackStack(false, orderCreateIsLoading, sheetState, backStack)
                    }
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(dialogLevelAnimation3)
                            .clickWithoutAnimation(onClick = onClick)
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
            DialogVisibility(
                dialogModifier,
                isVisible = dialogLevel3.canShowDialog
            ) {
                dialogLevel3.dialog?.invoke()
            }
            // Level 4 scrim, drawn over levels 1 to 3 and their dialogs.
            if (dialogLevel4.canShowDialog) {
                if (dialogLevel4.canShowBackground) {

                    val onClick = {
                        LogUtils.saveLog("processBackStack", "on click 4")
                        processBackStack(false, orderCreateIsLoading, sheetState, backStack)
                    }
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(dialogLevelAnimation4)
                            .clickWithoutAnimation(onClick = onClick)
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
            DialogVisibility(
                dialogModifier,
                isVisible = dialogLevel4.canShowDialog
            ) {
                dialogLevel4.dialog?.invoke()
            }
            // Level 5 is the highest level. Its scrim and dialog are added last in this Box and
            // cover all lower levels.
            if (dialogLevel5.canShowDialog) {
                if (dialogLevel5.canShowBackground) {

                    val onClick = {
                        LogUtils.saveLog("processBackStack", "on click 5")
                        processBackStack(false, orderCreateIsLoading, sheetState, backStack)
                    }
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(dialogLevelAnimation5)
                            .clickWithoutAnimation(onClick = onClick)
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize())
                }
            }
            DialogVisibility(
                dialogModifier,
                isVisible = dialogLevel5.canShowDialog
            ) {
                dialogLevel5.dialog?.invoke()
            }
        }
        // Placed after the dialog Box in the outer Box, so the arrow draws above every dialog
        // level. statusBarsPadding keeps it below the status bar.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The back arrow appears only for sheets in IgnoreVars.DRAW_ARROW_LIST, at 24 dp from
            // the top-start corner.
            if (sheetState in IgnoreVars.DRAW_ARROW_LIST) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Deletes the support file first, then goes back one step with the same
                    // arguments as the backdrop tap.
                    val onClickClose = {
                        baseActivity.storageUtils.deleteSupportFile()
                        processBackStack(false, orderCreateIsLoading, sheetState, backStack)
                    }
                    // The shadow and white circle are drawn before clip and clickable, so the
                    // ripple and touch area are clipped to the 48 dp circle.
                    Row(
                        modifier = Modifier
                            .size(48.dp)
                            .shadow(4.dp, CircleShape)
                            .background(Color.White, CircleShape)
                            .clip(CircleShape)
                            .clickable(onClick = onClickClose),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Image(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "close dialog"
                        )
                    }
                }
            }
        }
        // Hints are the last child of the outer Box, so for OrderShowAggregators they draw over
        // the dialogs and the arrow.
        if (sheetState == BottomSheetEnums.OrderShowAggregators) {
            AggregatorHints(
                hintStatus = aggregatorHintState
            )
        }
    }
}
