package ru.gardador.design.activities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import ru.gardador.design.prefs.AppVars
import ru.gardador.design.screens.LoadingScreen

/**
 * Drawn over the map: the full-screen loading overlay while a screen asks for it.
 */
@Composable
internal fun MapOverlay() {
    val showLoadingScreen by AppVars.instance.SHOW_LOADING_SCREEN.observeAsState(false)
    if (showLoadingScreen) LoadingScreen()
}
