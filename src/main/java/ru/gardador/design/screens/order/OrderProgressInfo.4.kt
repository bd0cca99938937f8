package ru.gardador.design.screens.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valentinilk.shimmer.shimmer
import ru.gardador.api.data.api.CardData
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_GRAY_3
import ru.gardador.design.theme.COLOR_GRAY_4

// Shimmer placeholder for the bottom block of the order progress info.
@Composable
private fun OrderDriverLoaderBottom(
    shimmerBackgroundColor: Color = Color.Gray,
) {
    Column {
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // The numbered badge sits outside any shimmer modifier, so it stays static while
            // loading.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .border(1.dp, COLOR_GRAY_3, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                BrandText(
                    text = "1",
                    color = COLOR_GRAY_3,
                    textSize = 11
                )

            }

            // weight(1f) gives this column whatever width the 24dp badge leaves. The shimmer
            // covers both text bars together.
            Column(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .weight(1f)
                    .shimmer(),
            ) {
                // The placeholder strings are drawn in transparent color, so only their length
                // matters. Each one sizes the shimmer bar painted behind it and is never visible.
                BrandText(
                    text = "addressFrom.address",
                    color = Color.Transparent,
                    textSize = 15,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.background(shimmerBackgroundColor)
                )
                BrandText(
                    text = "comment",
                    color = Color.Transparent,
                    textSize = 12,
                    modifier = Modifier.background(shimmerBackgroundColor)
                )
            }
        }

        OrderProgressItemShimmer(
            text = "lastOrNull()?.address",
            secondText = null,
            icon = painterResource(id = R.drawable.blue_rectangle),
            shimmerBackgroundColor = shimmerBackgroundColor,
        )

        // Padding comes before background, so the gray rounded fill is inset 16dp on each side.
        // The Float overload of RoundedCornerShape takes pixels, not dp, so the corner radius
        // changes with screen density.
        Row(
            modifier = Modifier
                .heightIn(48.dp)
                .padding(horizontal = 16.dp)
                .background(COLOR_GRAY_4, RoundedCornerShape(30f))
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Spacer(modifier = Modifier.width(16.dp))

            val resId = CardData.getCardIcon("")
            Image(
                painter = painterResource(resId),
                contentDescription = "calculation type",
                modifier = Modifier.size(20.dp),
            )
            // Only this Box shimmers, so the card icon beside it stays still. Padding comes before
            // background here too, which leaves a 16dp uncolored gap after the icon.
            Box(modifier = Modifier.shimmer(), contentAlignment = Alignment.TopStart) {
                BrandText(
                    text = "calculation",
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .background(shimmerBackgroundColor),
                    color = Color.Transparent,
                    textSize = 14
                )
            }
        }
        // This item shows real resource text, with 15 filled into order_price_info, instead of a
        // placeholder.
        OrderProgressItemShimmer(
            text = stringResource(R.string.order_info),
            secondText = stringResource(R.string.order_price_info, 15),
            icon = painterResource(id = R.drawable.order_info),
            shimmerBackgroundColor = shimmerBackgroundColor,
        )
    }
}
