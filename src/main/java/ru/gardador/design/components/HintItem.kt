/*
 * Draws a hint bubble as a centered column: a white rounded card holding centered black message
 * text and a full-width acknowledge button, with a small white pointer shape under it. The caller
 * supplies the message and the callback for the button; the composable keeps no state, so hiding
 * the hint is up to the caller.
 */
package ru.gardador.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun HintItem(message: String, onClickButtonOk: () -> Unit) {
    // zIndex 3000 draws the hint above siblings with lower zIndex in the same parent layout only,
    // not above content in other parents.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(3000f)
    ) {
        // The card takes 90% of the outer width and is centered, leaving 5% on each side; on a
        // 400dp wide screen that is a 360dp card.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth(.9f)
                .background(Color.White, RoundedCornerShape(30f))
                .padding(8.dp)
        ) {
            BrandText(
                text = message,
                color = COLOR_BLACK,
                modifier = Modifier.fillMaxWidth(.9f),
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The callback is passed through unchanged, so pressing the button only invokes the
            // caller's handler.
            BrandButton("Понятно", onClickButtonOk, Modifier.fillMaxWidth())
        }

        // Pointer below the hint bubble
        Box(
            modifier = Modifier
                .width(18.dp)
                .height(12.dp)
                .background(Color.White, TriangleShape()),
        )
    }
}

@Preview(showSystemUi = true)
@Composable
fun HintItemPreview() {
    AndroidTheme {
        // The line break in the sample message shows how multi-line text wraps and centers.
        HintItem("Кнопка 1: \nВы можете менять параметры 3D-тюнинга и расположение разъемов."){}
    }
}
