/*
 * Draws a fixed-size vertical marker column: a hollow black ring at the top, three small filled
 * dots in three gray shades, and a drawable resource at the bottom. Fixed 20.dp spacers pad both
 * ends, while weighted spacers spread the middle items evenly over whatever height is left.
 */
package ru.gardador.design.components.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import ru.gardador.design.R
import ru.gardador.design.screens.order.DEFAULT_HEIGHT
import ru.gardador.design.theme.COLOR_BLACK
import ru.gardador.design.theme.COLOR_GRAY
import ru.gardador.design.theme.COLOR_GRAY_2
import ru.gardador.design.theme.COLOR_LIGHT_GRAY

@Composable
fun OrderDots() {
    // Height is twice DEFAULT_HEIGHT plus 2.dp; with a DEFAULT_HEIGHT of 50.dp, for example, the
    // column is 102.dp tall.
    Column(
        modifier = Modifier
            .width(24.dp)
            .height(DEFAULT_HEIGHT.times(2).plus(2.dp)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(20.dp))
        Box(modifier = Modifier
            .size(16.dp)
            .border(2.dp, COLOR_BLACK, CircleShape),
        )
        // The four weight(1f) spacers share equally the height left after the fixed items
        // (20+16+5+5+5+16+20 = 87.dp), so a 102.dp column gives each gap 3.75.dp; a column shorter
        // than 87.dp leaves the gaps no space.
        Spacer(modifier = Modifier.weight(1f))
        Box (
            modifier = Modifier
                .size(5.dp)
                .background(COLOR_LIGHT_GRAY, CircleShape)
        )
        Spacer(modifier = Modifier.weight(1f))
        Box (
            modifier = Modifier
                .size(5.dp)
                .background(COLOR_GRAY_2, CircleShape)
        )
        Spacer(modifier = Modifier.weight(1f))
        Box (
            modifier = Modifier
                .size(5.dp)
                .background(COLOR_GRAY, CircleShape)
        )
        Spacer(modifier = Modifier.weight(1f))
        // Same 16.dp size as the top ring, so both ends of the column have equal-sized markers.
        Image (
            painter = painterResource(id = R.drawable.blue_rectangle),
            contentDescription = "rectangle",
            modifier = Modifier
                .size(16.dp)
        )
        Spacer(Modifier.height(20.dp))
    }
}
