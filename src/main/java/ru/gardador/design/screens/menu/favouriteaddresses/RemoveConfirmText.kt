/*
 * Shows the localized question confirming removal of a favourite address at font size 16, keeping
 * BrandText's default color.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText

@Composable
fun RemoveConfirmText() {
    BrandText(
        text = stringResource(R.string.sure_to_remove_favourite_address),
        fontSize = 16
    )
}
