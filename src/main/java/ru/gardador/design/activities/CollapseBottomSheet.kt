/*
 * Suspends until the scaffold's bottom sheet has collapsed.
 */
package ru.gardador.design.activities

import androidx.compose.material.BottomSheetScaffoldState

internal suspend fun collapseBottomSheet(scaffoldState: BottomSheetScaffoldState) {
    scaffoldState.bottomSheetState.collapse()
}
