/*
 * Shows the welcome screen content from AppInitializer, or goes straight to ActivityLogin when
 * there is none. Whenever the activity is destroyed, on either path, skipWelcomeScreen is set in
 * the app settings.
 */
package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.config.AppInitializer
import ru.gardador.design.theme.AndroidTheme
import ru.gardador.design.utils.AppMetrics

class ActivityWelcome : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val excursionScreen = AppInitializer.getInfo().welcomeScreen.screenContent
        if (excursionScreen == null) {
            startActivity(Intent(this, ActivityLogin::class.java))
            finish()
            return
        }

        // Logged only when there is content to show.
        AppMetrics.Welcome.onOpen()
        setContent {
            AndroidTheme { excursionScreen.invoke() }
        }
    }

    override fun onDestroy() {
        try {
            // При закрытии экскурсионного экрана ставим в настройках специальный признак (флаг)
            var settings = appSettings
            settings.skipWelcomeScreen = true
            appSettings = settings
        } catch (ex: Exception) { ExceptionCatcher.print(ex) }
        super.onDestroy()
    }
}
