/*
 * Shows the localized warning string through BrandText at font size 22, leaving its color at the
 * default.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText

@Composable
fun WarningTitle() {
    BrandText(
        text = stringResource(R.string.warning),
        fontSize = 22
    )
}
