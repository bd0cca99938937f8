/*
 * Draws a tappable subscription banner that is skipped entirely outside previews unless UiConfig
 * allows banners. A non-blank subscription name selects both the fill colour and the content: an
 * active-plan layout with status, date and a name pill, or an ad layout with a title and a small
 * label. A tap on the banner opens ActivityWebView with the subscribe URL. The two previews render
 * the banner from a filled SubscribeInfo and from a default one.
 */
package ru.gardador.design.screens.core

import android.content.Intent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.api.data.api.SubscribeInfo
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.components.BrandText
import ru.gardador.design.config.UiConfig
import ru.gardador.design.extensions.rememberApiUtils

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SubscribeBlock(subscribeInfo: SubscribeInfo) {
    // In inspection mode the UiConfig check is bypassed, so previews always show the banner.
    val inPreview = LocalInspectionMode.current
    if (!inPreview && !UiConfig.get().canShowBanners) return

    // A name made only of spaces counts as blank. The gradient uses the same yellow at both stops,
    // so it paints as flat yellow.
    val brush: Brush = if (subscribeInfo.name.isNotBlank())
        SolidColor(Color(0xFFDDF6A3))
    else
        Brush.verticalGradient(
            0.0f to Color(0xFFFAD727),
            1.0f to Color(0xFFFAD727),
        )

    // Both values are read here during composition because the click lambda below cannot call
    // composable accessors.
    val apiUtils = rememberApiUtils()
    val context = LocalContext.current


    // The inner row takes all width but the trailing 24dp spacer. Its left corners stay square so
    // the block sits flush to the start edge. Clip is applied before combinedClickable so the
    // ripple stays inside the rounded right corners.
    Row(modifier = Modifier.fillMaxWidth()) {
        // Блок клика
        Row(
            modifier = Modifier
                .weight(1f) // Занимает максимум, делая правую отметку прижатой к краю
                .heightIn(58.dp)
                .background(
                    brush, RoundedCornerShape(
                        topStart = 0.dp,
                        bottomStart = 0.dp,
                        topEnd = 12.dp,
                        bottomEnd = 12.dp
                    )
                )
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        bottomStart = 0.dp,
                        topEnd = 12.dp,
                        bottomEnd = 12.dp
                    )
                )
                .combinedClickable {
                    // The URL is fetched from apiUtils at tap time, not at composition, so each
                    // tap uses the value current then.
                    val intent = Intent(context, ActivityWebView::class.java).apply {
                        putExtra("URL_TO_OPEN", apiUtils.getSubscribeUrl())
                        putExtra("USE_TITLE", false)
                    }
                    context.startActivity(intent)
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(modifier = Modifier.width(16.dp))
            // This repeats the brush test, so the background colour and the layout always agree.
            if (subscribeInfo.name.isNotBlank()) {
                // Weight 1 on the text column pushes the name pill against the trailing spacer.
                Column(modifier = Modifier.weight(1f)) {
                    BrandText(
                        text = stringResource(R.string.subscribe_activate),
                        fontSize = 16,
                        fontWeight = FontWeight.Bold,
                    )
                    BrandText(
                        text = subscribeInfo.date,
                        color = Color(0xFF717171),
                        fontSize = 11,
                    )
                }
                // CircleShape on a box wider than it is tall gives a pill with fully rounded ends
                // around the name.
                Box(
                    modifier = Modifier
                        .background(Color.White, CircleShape)
                        .clip(CircleShape)
                ) {
                    BrandText(
                        text = subscribeInfo.name,
                        fontSize = 14,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(vertical = 8.dp, horizontal = 24.dp),
                    )
                }
            } else {
                // Weight 1 here plays the same role as the column above, keeping the outlined
                // label at the end.
                BrandText(
                    text = stringResource(R.string.subscribe_ad_title),
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f) // Занимает всё свободное место
                )
                // Border and clip use the same 4dp shape, so the outline matches the clipped area.
                Box(
                    modifier = Modifier
                        .border(
                            width = 1.dp,
                            color = Color(0xFF717171),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .clip(shape = RoundedCornerShape(4.dp))
                ) {
                    BrandText(
                        text = stringResource(R.string.off_caps),
                        modifier = Modifier.padding(4.dp),
                        color = Color(0xFF717171),
                        fontSize = 11,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
            // This is the inner gap between the content and the rounded right edge.
            Spacer(modifier = Modifier.width(20.dp))
        }
        Spacer(modifier = Modifier.width(24.dp)) // Пустое место с правой стороны
    }
}

@Preview
@Composable
fun SubscribeBlockPreview() {
    // A non-blank name drives the active-subscription branch, and the date string fills the grey
    // second line.
    val subscribeInfo = SubscribeInfo(
        _name = "Premium",
        _date = "Продление 30.05.2023"
    )
    Box(modifier = Modifier.fillMaxWidth()) {
        SubscribeBlock(subscribeInfo)
    }
}

@Preview
@Composable
fun SubscribeBlockNonePreview() {
    // The constructor defaults decide which branch this preview shows.
    val subscribeInfo = SubscribeInfo()
    Box(modifier = Modifier.fillMaxWidth()) {
        SubscribeBlock(subscribeInfo)
    }
}
