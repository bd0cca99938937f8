/*
 * Holds a composable lambda that renders NoConnection with a newly constructed ActivityMain and
 * false.
 */
package ru.gardador.design.screens.deviceerrors

import androidx.compose.runtime.Composable
import ru.gardador.design.activities.ActivityMain

internal val noConnectionPreviewContent: @Composable () -> Unit = {
    NoConnection(ActivityMain(), false)
}
