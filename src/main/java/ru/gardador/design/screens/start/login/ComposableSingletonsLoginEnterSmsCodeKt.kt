/*
 * Holds a composable lambda that renders LoginEnterSmsCode for a fixed phone number string, with
 * callbacks that do nothing.
 */
package ru.gardador.design.screens.start.login

import androidx.compose.runtime.Composable
import ru.gardador.design.activities.ActivityMain

object LoginEnterSmsCodeLambdas {
    /**
     * Each time it runs, it constructs a fresh ActivityMain.
     */
    internal val lambda_1: @Composable () -> Unit = {
        LoginEnterSmsCode(
            baseActivity = ActivityMain(),
            phoneNumber = "+7 (990) 000 11 11",
            onClickBack = {},
            onClickSendNewCode = {}
        ) {}
    }
}
