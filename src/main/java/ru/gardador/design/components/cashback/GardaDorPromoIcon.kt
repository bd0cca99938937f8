/*
 * Draws a square coin icon with a smaller vector mark on top, and sizes both from a single size
 * parameter. At runtime the coin loads through Coil's AsyncImage, while previews use
 * painterResource. The mark is drawn only outside previews.
 */
package ru.gardador.design.components.cashback

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.design.R

@Composable
@Preview
fun GardaDorPromoIcon(size: Dp = 52.dp) {
  // The mark is 42% of the icon size, so the default 52dp gives about 21.84dp. Keying remember on
  // size recomputes the value when size changes.
  val innerSize = remember(size) { mutableStateOf(size * 0.42f) }
  // The shift is a tenth of the mark size, about 2.18dp for the default icon. It is recomputed
  // together with innerSize.
  val offset = remember(size) { mutableStateOf(innerSize.value / 10) }

  Box(
    modifier = Modifier.size(size),
    contentAlignment = Alignment.Center
  ) {
    if (LocalInspectionMode.current) {
      Image(
        painter = painterResource(id = R.drawable.coin_white_new),
        contentDescription = null,
        modifier = Modifier.matchParentSize()
      )
    } else {
      AsyncImage(
        model = R.drawable.coin_white_new,
        contentDescription = null,
        modifier = Modifier.matchParentSize()
      )
    }

    if (!LocalInspectionMode.current) {
      // A negative x and a positive y move the mark left and down by the offset, away from its
      // centered place in the Box.
      AsyncImage(
        model = R.drawable.gardador_vector,
        contentDescription = null,
        modifier = Modifier
          .size(innerSize.value)
          .offset(
            x = -offset.value,
            y = offset.value
          )
      )
    }
  }
}
