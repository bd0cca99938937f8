/*
 * Wraps the Material indeterminate circular spinner with a black default colour and a fixed 2 dp
 * stroke.
 */
package ru.gardador.design.components

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.gardador.design.theme.COLOR_BLACK

/** A small thin spinner; its size comes from [modifier]. */
@Composable
fun CustomLoading(
    modifier: Modifier = Modifier,
    color: Color = COLOR_BLACK,
) {
    // No size is set here, so without one in modifier the indicator keeps its own default size.
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = 2.dp)
}
