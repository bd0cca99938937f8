/*
 * Wraps Compose content in a Material 3 theme with a fixed light colour scheme and sets the status
 * bar from a side effect. The side effect is skipped in edit mode.
 */
package ru.gardador.design.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Only three roles are set; every other role keeps the Material 3 light default.
 */
private val lightColorScheme = lightColorScheme(
    primary = Color.White,
    secondary = PurpleGrey40,
    tertiary = Pink40,
)


@Composable
fun AndroidTheme(
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    val controller = rememberSystemUiController()

    // Edit mode (layout preview) is skipped because its context may not be an Activity, and the
    // cast below would fail.
    if (!view.isInEditMode) {
        // Runs after each successful composition. The controller call comes last, so its
        // transparent colour and dark icons override the window writes above.
        SideEffect {
            (view.context as Activity).window.statusBarColor = lightColorScheme.primary.toArgb()
            ViewCompat.getWindowInsetsController(view)?.isAppearanceLightStatusBars = false

            val useDarkIcons = true

            controller.setStatusBarColor(Color.Transparent, useDarkIcons)
        }
    }

    MaterialTheme(
        colorScheme = lightColorScheme,
        content = content
    )
}
