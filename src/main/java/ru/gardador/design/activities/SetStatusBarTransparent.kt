/*
 * Sets the status bar to transparent through the system UI controller from inside a
 * DisposableEffect, using dark icons when enableDarkIcons is true.
 */
package ru.gardador.design.activities

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.SystemUiController

fun DisposableEffectScope.setStatusBarTransparent(
    systemUiController: SystemUiController,
    enableDarkIcons: Boolean
): DisposableEffectResult {
    // Make the status bar transparent, with dark icons if requested
    systemUiController.setStatusBarColor(
        color = Color.Transparent,
        darkIcons = enableDarkIcons
    )

    // The dispose callback is empty, so leaving the composition does not restore the previous
    // status bar color.
    return onDispose {}
}
