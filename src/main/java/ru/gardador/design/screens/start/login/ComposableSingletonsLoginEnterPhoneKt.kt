/*
 * Holds a composable lambda that renders LoginEnterPhone with a new ActivityMain and callbacks
 * that ignore their arguments.
 */
package ru.gardador.design.screens.start.login

import androidx.compose.runtime.Composable
import ru.gardador.design.activities.ActivityMain

object LoginEnterPhoneLambdas {
    internal val lambda_1: @Composable () -> Unit = {
        LoginEnterPhone(baseActivity = ActivityMain(), loadingCallback = {}) { _, _ -> }
    }
}
