/*
 * Renders DialogAddressInfo with no arguments in the Compose tooling preview.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun DialogAddressInfoPreview() {
    DialogAddressInfo()
}
