/*
 * Draws a centred white rounded square with a progress indicator over a full-screen dimmed layer.
 * The layer gets an empty click handler and a raised z-index, and the preview only renders the
 * screen.
 */
package ru.gardador.design.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import ru.gardador.design.clickWithoutAnimation
import ru.gardador.design.components.ProgressIndicator

@Composable
fun LoadingScreen() {
    // The black is 80% opaque, so the content beneath stays faintly visible; zIndex 15 draws the
    // layer above siblings with a lower z-index in the same parent.
    Box(
        Modifier
            .background(Color.Black.copy(.8f))
            .fillMaxSize()
            .clickWithoutAnimation { }
            .zIndex(15f),
        Alignment.Center
    ) {
        // The square is 15% of the available width, and aspectRatio(1f) makes its height equal
        // that width.
        BoxWithConstraints (
            Modifier
                .fillMaxWidth(.15f)
                .background(Color.White, shape = RoundedCornerShape(15f))
                .aspectRatio(1f),
            Alignment.Center
        ) {
            // The indicator takes 60% of the square's size and is centred inside it.
            ProgressIndicator(Modifier.fillMaxSize(.6f))
        }
    }
}

@Composable
fun LoadingScreenPreview() {
    LoadingScreen()
}
