/*
 * Renders the help heading as a lazy-list item, passing the localized string to the shared dialog
 * title with horizontal padding only.
 */
package ru.gardador.design.screens.menu.support

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.components.BaseDialogTitle
import ru.gardador.design.prefs.Constants

internal val helpTitle: @Composable LazyItemScope.() -> Unit = @Composable {
    val title = stringResource(R.string.help)
    // Both sides use the start constant so the left and right insets match, and vertical spacing
    // is left to the list around it.
    BaseDialogTitle(
        modifier = Modifier.padding(
            start = Constants.DEFAULT_DIALOG_START_PADDING,
            top = 0.dp,
            end = Constants.DEFAULT_DIALOG_START_PADDING,
            bottom = 0.dp
        ),
        title = title
    )
}
