/*
 * Composable lambda that draws a 22 dp coin: the active drawable for true, the deactivated one for
 * false.
 */
package ru.gardador.design.components.cashback

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.gardador.design.R

val `lambda-1`: @Composable (Boolean?) -> Unit = { showCheckbox ->
    if (showCheckbox!!) {
        AsyncImage(
            model = R.drawable.gardador_coin,
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
    } else {
        AsyncImage(
            model = R.drawable.gardador_coin_deact,
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
    }
}
