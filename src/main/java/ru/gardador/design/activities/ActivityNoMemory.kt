/*
 * Shows the low-memory screen and sets the shared flag that stops the login screen from opening it
 * again. The screen's callback just finishes this activity.
 */
package ru.gardador.design.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.prefs.DoubleTapHandler
import ru.gardador.design.screens.deviceerrors.NoFreeMemory

class ActivityNoMemory: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DoubleTapHandler.WINDOW_NO_MEMORY_IS_SHOWED = true
        setContent {
            NoFreeMemory { finish() }
        }
    }
}
