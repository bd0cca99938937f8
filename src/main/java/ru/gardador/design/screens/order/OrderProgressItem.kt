/*
 * Renders a full-width order progress row with a 24dp leading icon, a title with an optional grey
 * subtitle, and a trailing 16dp arrow. The shimmer variant repeats the same row layout and sizes,
 * but draws the real strings in transparent colour over solid blocks inside a shimmering column.
 * That lets a loading placeholder take the same space as the loaded row. Two previews render each
 * variant with sample text.
 */
package ru.gardador.design.screens.order

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.valentinilk.shimmer.shimmer

import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.theme.COLOR_BLACK

@Composable
fun OrderProgressItem(
    titleFontSize: Int = 15,
    subtitleFontSize: Int = 12,
    title: String,
    subtitle: String?,
    startIcon: Painter,
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(52.dp)
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            startIcon,
            contentDescription = "some image",
            modifier = Modifier.size(24.dp)
        )
        Column(
            modifier = Modifier
                .padding(start = 14.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            BrandText(title, color = COLOR_BLACK, fontSize = titleFontSize)
            // With a null subtitle the second line is skipped entirely, and the row keeps only its
            // 52dp minimum height around the title.
            if (subtitle != null)
                BrandText(
                    subtitle,
                    color = Color(0xFF828282),
                    fontSize = subtitleFontSize
                )
        }
        Image(
            painterResource(R.drawable.arrow),
            contentDescription = "arrow",
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * Has the same layout as OrderProgressItem but takes no click handler and applies no clickable
 * modifier.
 */
@Composable
fun OrderProgressItemShimmer(
    titleFontSize: Int = 15,
    subtitleFontSize: Int = 12,
    title: String,
    subtitle: String?,
    startIcon: Painter,
    shimmerBackgroundColor: Color = Color.Gray
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            startIcon,
            contentDescription = "some image",
            modifier = Modifier.size(24.dp)
        )
        Column(
            modifier = Modifier
                .padding(start = 14.dp)
                .weight(1f)
                .shimmer(),
            verticalArrangement = Arrangement.Center
        ) {
            BrandText(
                title,
                color = Color.Transparent,
                fontSize = titleFontSize,
                modifier = Modifier.background(shimmerBackgroundColor)
            )
            if (subtitle != null)
                // A null subtitle leaves out its placeholder block, matching the loaded row's line
                // count.
                BrandText(
                    subtitle,
                    color = Color.Transparent,
                    fontSize = subtitleFontSize,
                    modifier = Modifier.background(shimmerBackgroundColor)
                )
        }
        Image(
            painterResource(R.drawable.arrow),
            contentDescription = "arrow",
            modifier = Modifier.size(16.dp)
        )
    }
}

@Composable
@Preview
private fun OrderProgressItemPreview() {
    OrderProgressItem(
        title = "Some",
        subtitle = "Some subtitle",
        startIcon = painterResource(R.drawable.order_info),
        onClick = {}
    )
}

@Preview
@Composable
private fun OrderProgressItemShimmerPreview() {
    // shimmerBackgroundColor is left at its Color.Gray default here.
    OrderProgressItemShimmer(
        title = "Some",
        subtitle = "Some subtitle",
        startIcon = painterResource(R.drawable.order_info)
    )
}
