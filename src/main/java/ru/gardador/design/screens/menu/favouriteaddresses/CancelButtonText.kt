/*
 * Shows the localized cancel string in black through BrandText as button text; the RowScope
 * receiver means it can only be called from inside a Row's content.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText

@Composable
fun RowScope.CancelButtonText() {
    BrandText(
        text = stringResource(R.string.cancel),
        textColor = Color.Black
    )
}
