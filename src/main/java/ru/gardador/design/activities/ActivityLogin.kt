/*
 * Hosts the phone login screen and watches connectivity while it is open. A network callback
 * stores each reported state, and every loss restarts a one-second delayed check that opens the
 * no-connection screen only if the link is still down. On creation it clears the saved order and
 * opens the low-memory screen unless that screen has already set its shown flag.
 */
package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.view.WindowCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.interfaces.INetworkCallback
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.components.ToastPresenter
import ru.gardador.design.prefs.DoubleTapHandler
import ru.gardador.design.screens.start.login.LoginScreen
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics

class ActivityLogin : BaseActivity() {
    private var oldJobCheck: Job? = null
    /**
     * Written by the callback and read by the delayed check after its wait; starting at true means
     * nothing opens before a report arrives.
     */
    private var newNetworkState = true

    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)

        deviceUtils.requestNetworkCallback(object : INetworkCallback {
            override fun onNetworkChange(hasConnection: Boolean) {
                newNetworkState = hasConnection
                if (!hasConnection) {
                    checkNetworkCapabilities()
                }
            }
        })
        cacheUtils.writeSavedOrder(null)
        if (!deviceUtils.hasFreeMemory() && !DoubleTapHandler.WINDOW_NO_MEMORY_IS_SHOWED) {
            startActivity(Intent(this, ActivityNoMemory::class.java))
        }
        // Метрика Авторизация по телефону
        AppMetrics.AuthPhone.onOpen()

        setContent {
            AndroidTheme {
                // The empty string is shown until the LiveData first emits.
                val message by ToastHostFactory.TOAST_MESSAGE.observeAsState("")

                LoginScreen(this)

                ToastPresenter(message)
            }
        }
    }

    private fun checkNetworkCapabilities() {
        oldJobCheck?.cancel()
        // Example: loss at 0 s, restore at 0.5 s, so at 1 s the state is true and nothing opens; a
        // second loss at 0.7 s cancels this job and restarts the one-second wait.
        oldJobCheck = CoroutineScope(Dispatchers.IO).launch {
            delay(1000)
            if (!newNetworkState) {
                runOnUiThread {
                    startActivity(Intent(this@ActivityLogin, ActivityNoConnection::class.java))
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops a pending check so it cannot start a screen after this activity is destroyed.
        oldJobCheck?.cancel()
        super.onDestroy()
        deviceUtils.dispose()
    }
}
