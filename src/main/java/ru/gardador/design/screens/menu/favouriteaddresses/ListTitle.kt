/*
 * Draws the my-addresses heading with BaseDialogTitle; its LazyItemScope receiver means it can
 * only be called inside a lazy list item.
 */
package ru.gardador.design.screens.menu.favouriteaddresses

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BaseDialogTitle
import ru.gardador.design.prefs.Constants

@Composable
fun LazyItemScope.ListTitle() {
    BaseDialogTitle(
        title = stringResource(R.string.menu_my_addresses),
        modifier = Modifier
            .padding(
                start = Constants.DEFAULT_DIALOG_START_PADDING,
                end = Constants.DEFAULT_DIALOG_START_PADDING
            )
    )
}
