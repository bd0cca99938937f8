/*
 * Blocking offline screen that swallows back presses. A network callback tracks connectivity. When
 * the connection returns, it calls processScreens(false) if it was opened with the splash flag and
 * otherwise just finishes. On loss it runs the same one-second delayed recheck as the login
 * screen, relaunching itself single-top with the same flag.
 */
package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.gardador.api.interfaces.INetworkCallback
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.screens.deviceerrors.NoConnection

class ActivityNoConnection : BaseActivity() {
    private var oldJobCheck: Job? = null
    private var newNetworkState = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An enabled callback that does nothing consumes every back press, so the user cannot
        // leave this screen by going back.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                //Disable back button
            }
        })
        // Defaults to false when the extra is absent, as in the launch from the login screen,
        // which puts no extras.
        val fromSplash = intent.getBooleanExtra(KEY_CALLED_FROM_SPLASH, false)
        deviceUtils.requestNetworkCallback(object : INetworkCallback {
            override fun onNetworkChange(hasConnection: Boolean) {
                newNetworkState = hasConnection
                if (!hasConnection) {
                    checkNetworkCapabilities()
                } else {
                    if (fromSplash) {
                        processScreens(false)
                    } else {
                        finish()
                    }
                }
            }
        })
        setContent {
            NoConnection(this, fromSplash)
        }
    }

    private fun checkNetworkCapabilities() {
        oldJobCheck?.cancel()
        // Debounced like the login check: if still offline after one second, this screen is brought
        // to the front again.
        oldJobCheck = CoroutineScope(Dispatchers.IO).launch {
            delay(1000)
            if (!newNetworkState) {
                runOnUiThread {
                    // With SINGLE_TOP, the intent goes to this instance when it is already on top
                    // instead of stacking a copy. Forwarding the flag keeps any new instance's
                    // restore behaviour the same.
                    startActivity(
                        Intent(this@ActivityNoConnection, ActivityNoConnection::class.java)
                            .putExtra(KEY_CALLED_FROM_SPLASH, intent.getBooleanExtra(KEY_CALLED_FROM_SPLASH, false))
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        oldJobCheck?.cancel()
        super.onDestroy()
        deviceUtils.dispose()
    }

    companion object {
        const val KEY_CALLED_FROM_SPLASH = "CALLED_FROM_SPLASH"
    }
}
