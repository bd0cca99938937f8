/*
 * Defines private composable lambdas for a promo-code sheet: a gray field label, plus a hint line
 * and a fixed 20 dp gap for LazyItemScope.
 */
package ru.gardador.design.screens.sheets

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY

private val promoCodeLabel: @Composable () -> Unit = {
    BrandText(
        text = stringResource(id = R.string.gift_input_promocode),
        color = COLOR_GRAY
    )
}

/**
 * The hint is a hard-coded literal, not a string resource, and its embedded newline forces the
 * text onto two lines.
 */
private val promoHintText: @Composable LazyItemScope.() -> Unit = {
    BrandText("Промокод можно взять у друзей \nлибо в актуальных рекламных акциях")
}

private val spacer20: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}
