/*
 * Holds two composable text slots identical to the first two in the other lambda holder: a black
 * label that only runs in a RowScope and a size-22 title with no receiver. Text resolves through
 * stringResource during composition.
 */
package ru.gardador.design.screens.order.additional_fields

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ru.gardador.design.R
import ru.gardador.design.components.BrandText

@Suppress("ktlint")
object AdditionalFieldsScreenParserLambdas {
    // Confirm button label
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        BrandText(
            text = stringResource(R.string.good),
            color = Color.Black,
        )
    }

    // Error dialog title
    internal val `lambda-2`: @Composable () -> Unit = {
        BrandText(
            text = stringResource(R.string.error_title),
            size = 22,
        )
    }
}
