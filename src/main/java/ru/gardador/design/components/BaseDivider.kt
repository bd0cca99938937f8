/*
 * Provides a thin horizontal Material3 Divider that defaults to the app's light gray colour and a
 * 0.5 dp thickness, with both overridable per call.
 */
package ru.gardador.design.components

import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@Composable
fun BaseDivider(
    modifier: Modifier = Modifier,
    color: Color = COLOR_LIGHT_GRAY,
    thickness: Dp = 0.5.dp
)
    = Divider(modifier, thickness, color)
