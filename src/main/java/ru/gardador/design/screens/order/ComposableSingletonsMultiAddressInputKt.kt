package ru.gardador.design.screens.order

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Built once and shared; the unchecked cast gives the returned lambda the composable type that
 * callers expect.
 */
object `ComposableSingletons$MultiAddressInputKt` {
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(
            1282246817,
            false,
            `ComposableSingletons$MultiAddressInputKt$1`.INSTANCE,
        ) as @Composable () -> Unit
}
