/*
 * Shares one prebuilt composable lambda that calls OrderRate with no arguments.
 */
package ru.gardador.design.screens.order

import androidx.compose.runtime.Composable

object OrderRateLambdas {
    internal val lambda_1: @Composable () -> Unit =
        {
            OrderRate()
        }
}
