/*
 * Holds the single AppConfig the app reads. init() stores it and forwards the selected API
 * endpoint and keys to ApiVariables. Readers go through getInfo(), which substitutes defaults if
 * init() has not run.
 */
package ru.gardador.design.config

import androidx.compose.ui.graphics.Color
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.R

object AppInitializer {

    private var appInfo : AppConfig? = null
    val DEFAULT_IMAGE: Int = R.drawable.clear

    @JvmStatic
    fun init(appInfo: AppConfig) {
        this.appInfo = appInfo
        with(appInfo.apiInfo) {
            // isProdBuild picks URL and secret from the same side; for example, true gives
            // apiProdUrl with appProdSecret.
            val endpoint = if (isProdBuild) apiProdUrl else apiDevUrl
            val key = if (isProdBuild) appProdSecret else appDevSecret
            ApiVariables.init(endpoint, key, apiVersion, apiSecretKey, appInfo.notificationDefaultIcon, appVersion, geoCoderKey)
        }
    }

    // Falls back to a default configuration when init() has not been called yet
    @JvmStatic
    fun getInfo() = appInfo ?: synchronized(this){
        // The fallback stays in appInfo until init() replaces it, and it is never passed to
        // ApiVariables.
        AppConfig.Builder().build().also {
            appInfo = it
        }
    }

    val info: AppConfig @JvmName("info") get() = getInfo()

    @JvmStatic
    val brandColor: Color
        get() {
            return getInfo().uiConfig.brandColor
        }

    @JvmStatic
    val textColor: Color
        get() {
            return getInfo().uiConfig.textColor
        }

}
