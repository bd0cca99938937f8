/*
 * Holds a composable lambda that renders LoginScreen, constructing a fresh ActivityMain each time
 * it runs.
 */
package ru.gardador.design.screens.start.login

import androidx.compose.runtime.Composable
import ru.gardador.design.activities.ActivityMain

object LoginScreenLambdas {
    internal val lambda_1: @Composable () -> Unit = {
        LoginScreen(baseActivity = ActivityMain())
    }
}
