/*
 * Draws a clickable rounded badge that shows a subscription's name, styled by the subscription
 * type, and adds a preview that stacks four variants. The composable returns early and draws
 * nothing unless it runs in inspection mode or UiConfig allows banners. A `when` over the type
 * returns a list holding a gradient brush and four paddings. That list is destructured, and its
 * items are cast back to Brush and Dp when the Row is built. Premium and None badges get a leading
 * icon before the text.
 */
package ru.gardador.design.screens.core

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.api.data.enums.SubscribeType
import ru.gardador.design.R
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.UiConfig

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SubscribeMapBlock(subscribeInfo: SubscribeInfo, onClick: () -> Unit = {}) {
    // Compose tooling sets LocalInspectionMode to true, so previews skip the banner setting and
    // always render.
    val inspectionMode = LocalInspectionMode.current
    // On a device where canShowBanners is false, nothing is emitted, so onClick can never fire.
    if(!(inspectionMode || UiConfig.get().canShowBanners)){
        return
    }

    // Выбираем цвет фона и паддинги в зависимости от типа подписки
    val (backgroundBrush, paddingStart, paddingTop, paddingEnd, paddingBottom) = when (subscribeInfo.type) {
        // The paddings are in start, top, end, bottom order and go on the text. None gets only 4dp
        // at the start because its icon box already adds 12dp before the text.
        SubscribeType.None -> listOf(
            Brush.linearGradient(
                0.0f to Color(0xFFD188DF),
                1.0f to Color(0xFFFFC334)
            ),
            4.dp, 8.dp, 20.dp, 8.dp
        )
        SubscribeType.Lite -> listOf(
            Brush.linearGradient(
                0.0f to Color(0xFF7EECEC),
                1.0f to Color(0xFF00AFD6)
            ),
            25.dp, 8.dp, 25.dp, 8.dp
        )
        SubscribeType.Basic -> listOf(
            // Оранжевый
            Brush.linearGradient(
                0.0f to Color(0xFFFFE27A),
                1.0f to Color(0xFFEA9100)
            ),
            20.dp, 8.dp, 20.dp, 8.dp
        )
        // Premium also keeps 4dp at the start because the diamond box adds 12dp, and its larger
        // 12dp top and bottom make this badge taller than the 32dp minimum.
        SubscribeType.Premium -> listOf(
            Brush.linearGradient(
                0.0f to Color(0xFFFFC7F9),
                1.0f to Color(0xFF811AB1)
            ),
            4.dp, 12.dp, 12.dp, 12.dp
        )
    }

    // Opposite corners match: top-start and bottom-end are 20dp, and the other two are 10dp, which
    // gives a skewed pill.
    val roundShape = RoundedCornerShape(topStart = 20.dp, topEnd= 10.dp, bottomEnd = 20.dp, bottomStart = 10.dp)

    // The background is painted with the same shape, and then clip comes before combinedClickable,
    // so the click indication stays inside the rounded outline.
    Row(
        modifier = Modifier
            .background(backgroundBrush as Brush, roundShape)
            .clip(roundShape)
            .heightIn(min = 32.dp)
            .widthIn(min = 90.dp)
            .combinedClickable(onClick = {
                onClick()
            }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Для Premium рисуем иконку алмаза
        if (subscribeInfo.type == SubscribeType.Premium) {
            // The icon padding ends at 0dp, so the gap between icon and label comes only from the
            // text's start padding.
            Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                .padding(start = 12.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)){
                Image(
                    painter = painterResource(id = R.drawable.diamond),
                    contentDescription = "premium",
                    modifier = Modifier.size(24.dp)
                )
            }
        }

        if (subscribeInfo.type == SubscribeType.None) {
            // This uses the same 12dp start inset as the Premium icon, with a smaller 20dp image.
            Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                .padding(start = 12.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)){
                Image(
                    painter = painterResource(id = R.drawable.subscribe_percent),
                    contentDescription = "premium",
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // A null, empty or whitespace-only name fails the takeIf check and falls back to the fixed
        // label. For example, "  " shows "Скидки".
        BrandText(
            subscribeInfo.name.takeIf { !it.isNullOrBlank() } ?: "Скидки",
                    modifier = Modifier.padding(
                        start = paddingStart as Dp,
                        top = paddingTop as Dp,
                        end = paddingEnd as Dp,
                        bottom = paddingBottom as Dp
                    ),
                    color = Color.White,
                    fontSize = 14,
                    maxLines = 1
                )
    }
}

/**
 * Four SubscribeMapBlock calls separated by 16dp spacers let the styles be compared in one
 * preview, and inspection mode makes each one render whatever UiConfig says.
 */
@Composable
@Preview
fun SubscribeMapBlockNoneAll() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SubscribeMapBlock(SubscribeInfo("", null))
            Spacer(modifier = Modifier.height(16.dp))
            SubscribeMapBlock(SubscribeInfo("Lite"))
            Spacer(modifier = Modifier.height(16.dp))
            SubscribeMapBlock(SubscribeInfo("Basic"))
            Spacer(modifier = Modifier.height(16.dp))
            SubscribeMapBlock(SubscribeInfo("Premium"))
        }
    }
}
