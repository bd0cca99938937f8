/*
 * Provides the gray font-size-14 texts for the support message form, one as the message input
 * placeholder and one as the email field label.
 */
package ru.gardador.design.screens.menu.support

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY_5

internal val inputPlaceholder: @Composable () -> Unit = @Composable {
    BrandText(
        text = stringResource(R.string.support_input_placeholder),
        color = COLOR_GRAY_5,
        fontSize = 14
    )
}

/**
 * Uses the same color and size as the placeholder so the two texts look alike.
 */
internal val emailLabel: @Composable () -> Unit = @Composable {
    BrandText(
        text = stringResource(R.string.email),
        color = COLOR_GRAY_5,
        fontSize = 14
    )
}
