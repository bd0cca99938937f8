/*
 * Shows the localized house string in the theme gray through BrandText, with other parameters left
 * at their defaults.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY

@Composable
fun HouseLabel() {
    BrandText(
        text = stringResource(R.string.house),
        textColor = COLOR_GRAY
    )
}
