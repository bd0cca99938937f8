/*
 * Collapses an expanded bottom sheet when order info can be shown, deletes the support file, then
 * passes the current loading, sheet and back-stack states to processBackStack. The State holders
 * are read at each invoke, so every call sees their latest values rather than those at
 * construction.
 */
package ru.gardador.design.activities

import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.screens.core.processBackStack

internal class SheetStateChecker(
    private val scaffoldState: BottomSheetScaffoldState,
    private val scope: CoroutineScope,
    private val activity: ActivityMain,
    private val canShowOrderInfo: State<Boolean>,
    private val showFullLoadingScreen: State<Boolean>,
    private val orderCreateIsLoading: State<Boolean>,
    private val currentSheetCategory: State<BottomSheetEnums>,
    private val backDialogsStack: State<BottomSheetEnums>,
) : () -> Unit {

    /**
     * Implementing () -> Unit lets an instance be passed wherever a plain no-argument callback is
     * expected.
     */
    override fun invoke() {
        checkSheets()
    }

    private fun checkSheets() {
        if (canShowOrderInfo.value) {
            if (scaffoldState.bottomSheetState.isExpanded) {
                // The collapse is launched in scope, not awaited, so processBackStack runs without
                // waiting for the collapse to finish.
                scope.launch {
                    collapseBottomSheet(scaffoldState)
                }
            }
        }
        // Runs on every invoke, whatever the sheet state.
        activity.storageUtils.deleteSupportFile()
        processBackStack(
            showFullLoadingScreen = showFullLoadingScreen.value,
            orderCreateIsLoading = orderCreateIsLoading.value,
            sheetState = currentSheetCategory.value,
            backStack = backDialogsStack.value,
        )
    }


}
