/*
 * Draws a short, fully rounded light-grey bar centred across the top of a dialog, and gives a
 * preview that places it at the top of a white panel. The panel covers the lower 70% of a black
 * screen.
 */
package ru.gardador.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun DialogTopComponent() {
    // The outer box takes the full width so that Alignment.Center can centre the bar horizontally.
    // The 4dp vertical padding adds space above and below the bar.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The bar is 15% of the parent's width, so a 360dp parent gives a 54dp bar. With a 6dp
        // height, CircleShape rounds both ends into half-circles.
        Box(
            Modifier.fillMaxWidth(0.15f)
                .background(Color(0xFFE5E5E5), CircleShape)
                .height(6.dp),
        )
    }
}

@Preview
@Composable
fun DialogTopComponentPreview() {
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.7f).background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            DialogTopComponent()
        }
    }
}
