/*
 * Shows the localized favourite-address comment placeholder as small bold gray text; unlike the
 * plain gray labels beside it, it also sets BrandText's font size to 12 and weight to bold.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY

@Composable
fun FavouriteAddressCommentPlaceholder() {
    BrandText(
        text = stringResource(R.string.favourite_address_comment_placeholder),
        textColor = COLOR_GRAY,
        fontSize = 12,
        fontWeight = FontWeight.Bold
    )
}
