package ru.gardador.design.screens.start.login

import androidx.compose.runtime.Composable
import ru.gardador.design.activities.ActivityMain

object `ComposableSingletons$LoginEnterSmsCodeKt` {
    /**
     * Renders LoginEnterSmsCode for one fixed sample phone number; every passed callback does
     * nothing.
     */
    internal val lambda_1: @Composable () -> Unit = {
        LoginEnterSmsCode(
            activity = ActivityMain(),
            phone = "+7 (990) 000 11 11",
            onSmsCodeEnter = {},
            onLoggedIn = {}
        ) {}
    }
}
