package ru.gardador.design.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import ru.gardador.design.R

/** The app's images as painters. */
object ImagePainter {
    val cashback: Painter
        @Composable get() = painterResource(R.drawable.cashback_wallet)
}
