/*
 * Draws a square, spinning progress indicator whose size comes from the caller's modifier. The
 * preview centers one at sixty percent of the screen width.
 */
package ru.gardador.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun ProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = COLOR_BLACK
) {
    // aspectRatio(1f) keeps the box square, so a width-only modifier such as fillMaxWidth still
    // yields a round spinner.
    BoxWithConstraints(
        modifier = modifier.aspectRatio(1f)
    ) {
        // matchParentSize stretches the spinner to fill the square box instead of keeping its
        // default size.
        CircularProgressIndicator(
            modifier = Modifier.matchParentSize(),
            color = color
        )
    }

}
@Composable
@Preview
fun ProgressIndicatorPreview() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        ProgressIndicator(
            modifier = Modifier.fillMaxWidth(0.6f)
        )
    }
}
