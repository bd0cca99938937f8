package ru.gardador.design.screens.order

import androidx.compose.runtime.Composable

/**
 * Built once and shared: the content of the multi-address preview.
 */
object MultiAddressInputLambdas {
    internal val lambda_1: @Composable () -> Unit = { MultiAddressInput() }
}
