/*
 * Shows a full-width image banner with rounded corners. Tapping it runs the caller's callback and
 * then opens ActivityWebView on the subscribe URL from the remembered API utils. When banners are
 * turned off in UiConfig, the function returns before drawing anything, so there is no banner and
 * nothing to tap, except in the preview.
 */
package ru.gardador.design.components.banners

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.gardador.design.R
import ru.gardador.design.activities.ActivityWebView
import ru.gardador.design.config.UiConfig
import ru.gardador.design.extensions.rememberApiUtils

/**
 * onClick defaults to a no-op so the preview can render without arguments, and it runs before the
 * web view activity is started.
 */
@Composable
@Preview(showBackground = true)
fun SubscribeAdBannerPayment(
  onClick: () -> Unit = {}
) {
  val isPreview = LocalInspectionMode.current

  // Banners are always rendered in previews, otherwise only when enabled in the config
  if (!isPreview && !UiConfig.get().canShowBanners) return

  val context: Context = LocalContext.current
  // utils is read only inside the click handler, so subscribeUrl is taken when the banner is
  // tapped, not when it is composed.
  val utils = rememberApiUtils()

  // FillWidth scales the image to the full width, heightIn keeps it at least 70dp tall, and the
  // clip rounds 10dp corners on the area left inside the 14dp vertical padding.
  Image(
    painter = painterResource(id = R.drawable.banner_ad_1),
    contentDescription = "ad banner1",
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 14.dp)
      .heightIn(min = 70.dp)
      .clip(RoundedCornerShape(10.dp))
      .combinedClickable(onClick = {
        onClick.invoke()
        val intent = Intent(context, ActivityWebView::class.java)
        intent.putExtra("URL_TO_OPEN", utils.subscribeUrl)
        intent.putExtra("USE_TITLE", false)
        context.startActivity(intent)
      }),
    contentScale = ContentScale.FillWidth
  )
}
