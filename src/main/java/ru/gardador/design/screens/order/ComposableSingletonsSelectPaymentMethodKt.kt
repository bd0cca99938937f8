/*
 * Keeps three composable lambdas for the payment-method selection sheet as fields of one object,
 * so they are built once and reused. One shows an add-card view tagged with the
 * OrderSelectPaymentMethod sheet type that reports a metrics event when tapped. The other two take
 * a LazyItemScope receiver, so they fit as lazy list items: a 32 dp gap and a padded dialog title.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.components.AddCardView
import ru.gardador.design.components.BaseDialogTitle
import ru.gardador.design.enums.BottomSheetEnums
import ru.gardador.design.prefs.Constants
import ru.gardador.design.utils.AppMetrics

object SelectPaymentMethodLambdas {
    internal val lambda_1: @Composable () -> Unit =
        {
            AddCardView(
                enums = BottomSheetEnums.OrderSelectPaymentMethod,
                onClick = {
                    AppMetrics.ConfigOrderInfo.onSelectPaymentNew()
                },
            )
        }

    internal val lambda_2: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(32.dp))
        }

    /**
     * The start-padding constant is used for both start and end, so the title has the same inset
     * on each side.
     */
    internal val lambda_3: @Composable LazyItemScope.() -> Unit =
        {
            BaseDialogTitle(
                title = stringResource(R.string.menu_payment_method),
                modifier = Modifier.padding(
                    start = Constants.DEFAULT_DIALOG_START_PADDING,
                    end = Constants.DEFAULT_DIALOG_START_PADDING,
                ),
            )
        }
}
