package ru.gardador.design.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A low brand button over the full width, with its text given as a string resource. */
@Composable
fun SmallPrimaryButton(
    text: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    BrandButton(
        text = stringResource(text),
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        minHeight = 40.dp,
        textSize = 14,
    )
}
