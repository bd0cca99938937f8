package ru.gardador.design.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows [viewContent] while [condition] holds, fading and expanding it in and out. */
@Composable
fun ConditionalAnimation(
    condition: Boolean,
    modifier: Modifier = Modifier,
    viewContent: @Composable () -> Unit,
) {
    AnimatedVisibility(visible = condition, modifier = modifier) {
        viewContent()
    }
}
