/*
 * Stores three composable text slots as single object values, so callers can pass the same lambda
 * instances as content. Each slot renders BrandText from a string resource and differs only in
 * size and colour. The RowScope receiver limits the first slot to row content such as a button
 * body, and the LazyItemScope receiver limits the third to a lazy list item.
 */
package ru.gardador.design.screens.order.additional_fields

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_BLACK

@Suppress("ktlint")
object AdditionalFieldsScreenLambdas {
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

    // Explanatory text at the top of the fields list
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        BrandText(
            text = stringResource(R.string.addition_field_body),
            size = 14,
            color = COLOR_BLACK,
        )
    }
}
