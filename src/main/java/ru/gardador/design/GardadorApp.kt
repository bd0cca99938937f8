/*
 * Base Application whose subclasses supply the configuration through info. On create it forces
 * light mode, checks the configuration, and runs AppInitializer. It then sets the Yandex MapKit
 * key and activates Yandex Metrica with the app version, adding logs when ExceptionCatcher logging
 * is on.
 */
package ru.gardador.design

import androidx.appcompat.app.AppCompatDelegate
import com.yandex.mapkit.MapKitFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import ru.gardador.api.dagger.InjectApp
import ru.gardador.api.utils.ExceptionCatcher
import ru.gardador.design.config.AppConfig
import ru.gardador.design.config.AppInitializer

abstract class GardadorApp : InjectApp() {

    /**
     * Read throughout onCreate, so it must be ready by the time onCreate runs.
     */
    abstract val info: AppConfig

    override fun onCreate() {
        super<InjectApp>.onCreate()
        try {
            // A failure to force night mode off is logged, and startup continues.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } catch (e: Exception) {
            ExceptionCatcher.print(e)
        }
        // Runs before any SDK gets the keys, so a bad value stops app creation with an
        // IllegalArgumentException.
        checkConfig()
        AppInitializer.init(info)
        MapKitFactory.setApiKey(info.mapKey)
        var configBuilder = YandexMetricaConfig.newConfigBuilder(info.metricKey)
            .withAppVersion(info.appVersion)
        if (ExceptionCatcher.ENABLE_LOGGING) configBuilder = configBuilder.withLogs()
        YandexMetrica.activate(applicationContext, configBuilder.build())
        // Auto tracking is turned on only after activate.
        YandexMetrica.enableActivityAutoTracking(this)

    }

    /**
     * Each require throws on the first failing check, with its message. Blank means empty or
     * whitespace only.
     */
    private fun checkConfig() {
        require(info.mapKey.isNotBlank()) { "Specify Yandex MapKit key" }
        require(info.metricKey.isNotBlank()) { "Specify Yandex AppMetric key" }
        require(info.orderConfigText.isNotBlank()) { "Order config text must be not blank" }
        require(info.carConfig.containsValidCarImage()) { "Car image must be exists" }
        require(info.appLinkTermOfUsage.isNotBlank()) { "Please specify app link term of usage" }
    }
}
