package ru.gardador.design.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage

/**
 * An image loaded by Coil from [model] (a resource id, an url, a file). [loading] shows while it
 * loads; with [enableError] the [placeError] resource shows when it fails. [colorFilter] tints it.
 */
@Composable
fun CustomImage(
    model: Any?,
    modifier: Modifier = Modifier,
    loading: Painter? = null,
    enableError: Boolean = false,
    placeError: Int? = null,
    colorFilter: Color? = null,
    contentDescription: String? = null,
) {
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = loading,
        error = if (enableError && placeError != null) painterResource(placeError) else null,
        colorFilter = colorFilter?.let { ColorFilter.tint(it) },
    )
}
