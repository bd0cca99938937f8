/*
 * Defines a private RowScope composable that draws the localized OK string through BrandText, in
 * the shape of button content.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.gardador.design.R
import ru.gardador.design.components.BrandText

private val okButtonText: @Composable RowScope.() -> Unit = {
    BrandText(stringResource(R.string.ok_mes))
}
