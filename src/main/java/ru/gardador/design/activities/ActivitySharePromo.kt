/*
 * Hosts the promo-sharing screen as an activity: it draws SharePromoContent under the theme and
 * lays the shared toast message over it.
 */
package ru.gardador.design.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.view.WindowCompat
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.ToastPresenter
import ru.gardador.design.screens.SharePromoContent
import ru.gardador.design.theme.AndroidTheme

class ActivitySharePromo : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content pads itself below the status bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContent {
            AndroidTheme {
                // The toast text comes from the shared TOAST_MESSAGE LiveData and starts empty
                // until something posts to it.
                val message by ToastHostFactory.TOAST_MESSAGE.observeAsState("")
                SharePromoContent()
                // It comes after the screen content, so it is drawn above it.
                ToastPresenter(message)
            }
        }
    }
}
