/*
 * Draws a row of dots for paged content, marking one position in the full colour and the rest
 * faded.
 */
package com.gardador.full

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A row of [count] dots; the [selected] one is in [color], the others paler. */
@Composable
fun PageIndicator(
    count: Int,
    selected: Int,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // The dots sit 8 dp apart, and the caller's modifier places the row.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // If selected is outside 0 until count, no dot matches it and every dot is faded; a count
        // of zero or less draws nothing.
        repeat(count) { index ->
            Box(
                Modifier
                    .size(8.dp)
                    .background(if (index == selected) color else color.copy(alpha = 0.3f), CircleShape)
            )
        }
    }
}
