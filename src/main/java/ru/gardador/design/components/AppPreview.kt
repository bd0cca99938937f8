package ru.gardador.design.components

import androidx.compose.ui.tooling.preview.Preview

/** Preview of a component on a white background. */
@Preview(showBackground = true)
annotation class AppPreview
