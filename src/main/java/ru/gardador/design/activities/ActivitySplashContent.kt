package ru.gardador.design.activities

import androidx.compose.runtime.Composable
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.screens.start.splash.SplashScreenImpl

@Composable
fun ActivitySplashContent() {
    // The app's own splash when its config has one, else the configured splash image.
    val splashContent = AppInitializer.info.splashInfo.splashContent
    if (splashContent != null) splashContent() else SplashScreenImpl()
}
