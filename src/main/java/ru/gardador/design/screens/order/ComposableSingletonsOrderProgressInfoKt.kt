/*
 * Holds fixed composable content for the order progress screen as fields of one object, so each
 * lambda is built once and reused rather than recreated on every call. Two lambdas with a RowScope
 * receiver show the yes_mes and no_mes strings in black, two plain ones show the cancel title at
 * size 22 and the cancel message at size 16, and the last renders OrderProgressInfo with default
 * order data.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ru.gardador.api.data.api.order.OrderFullInfo
import ru.gardador.design.R
import ru.gardador.design.components.BrandText

object OrderProgressInfoLambdas {
    /**
     * The RowScope receiver means this can only be passed to a slot that supplies a Row scope.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        {
            BrandText(
                text = stringResource(R.string.yes_mes),
                color = Color.Black,
            )
        }

    internal val lambda_2: @Composable RowScope.() -> Unit =
        {
            BrandText(
                text = stringResource(R.string.no_mes),
                color = Color.Black,
            )
        }

    internal val lambda_3: @Composable () -> Unit =
        {
            BrandText(
                text = stringResource(R.string.order_cancel_title),
                fontSize = 22,
            )
        }

    internal val lambda_4: @Composable () -> Unit =
        {
            BrandText(
                text = stringResource(R.string.order_cancel_message),
                fontSize = 16,
            )
        }

    /**
     * Uses OrderFullInfo.DEFAULT, so it renders without any live order.
     */
    internal val lambda_5: @Composable () -> Unit =
        {
            OrderProgressInfo(OrderFullInfo.DEFAULT)
        }
}
