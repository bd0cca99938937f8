/*
 * Shows the localized enter-address string as gray theme text through BrandText, leaving its other
 * parameters at their defaults.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY

@Composable
fun EnterAddressLabel() {
    BrandText(
        text = stringResource(R.string.enter_address),
        textColor = COLOR_GRAY
    )
}
