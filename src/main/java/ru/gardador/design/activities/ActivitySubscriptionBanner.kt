/*
 * Shows the subscription banner edge to edge behind a transparent status bar and logs its opening.
 * Dismissing logs that, starts ActivityMain and closes the banner; the info action logs the tap
 * and opens ActivityWebView on the subscribe URL with no title, leaving the banner below it in the
 * back stack.
 */
package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.screens.SubscriptionScreen
import ru.gardador.design.utils.AppMetrics

class ActivitySubscriptionBanner : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the content draw under the system bars, which the transparent status bar set below
        // relies on.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        AppMetrics.SubscribeBanner.onOpen()
        setContent {
            val uiController = rememberSystemUiController()
            // Keyed on the controller, so the status bar color is set once and not on every
            // recomposition; there is nothing to undo on dispose.
            DisposableEffect(uiController) {
                uiController.setStatusBarColor(Color.Transparent, false)
                onDispose {}
            }

            SubscriptionScreen({
                AppMetrics.SubscribeBanner.onDismiss()
                startActivity(Intent(this, ActivityMain::class.java))
                finish()
            }, {
                AppMetrics.SubscribeBanner.onOpenSubscribeInfo()
                val intent = Intent(this, ActivityWebView::class.java)
                intent.putExtra(ActivityWebView.KEY_URL_TO_OPEN, apiUtils.subscribeUrl)
                intent.putExtra(ActivityWebView.KEY_USE_TITLE, false)
                startActivity(intent)
            })
        }
    }
}
