/*
 * Suspending extension that expands the bottom sheet only if it is currently collapsed, and
 * otherwise does nothing.
 */
package ru.gardador.design.activities

import androidx.compose.material.BottomSheetScaffoldState

suspend fun BottomSheetScaffoldState.expandCollapsedBottomSheet() {
    if (this.bottomSheetState.isCollapsed) {
        this.bottomSheetState.expand()
    }
}
