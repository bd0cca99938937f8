package com.gardador.full

import com.gardador.full.welcome.WelcomeAnimateHost
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.design.GardadorApp
import ru.gardador.design.config.apiInfo
import ru.gardador.design.config.appConfig
import ru.gardador.design.config.carConfig
import ru.gardador.design.config.mapDriverCarConfig
import ru.gardador.design.config.noConnection
import ru.gardador.design.config.splashContent
import ru.gardador.design.config.welcomeContent

/**
 * The application: the app's configuration. The backend and geocoder addresses, the request secret and the
 * SDK keys are settings (README): a Java system property, else an environment variable. The addresses default
 * to this machine; the secret and the keys have no default (checkConfig stops a start without the keys).
 */
class FullApp : GardadorApp() {

    // Built on first use, in onCreate, when the resources can be read.
    override val info by lazy { appConfig {
        setAppName(getString(R.string.app_name))
        setMapKey(setting("gardador.mapKey", "GARDADOR_MAP_KEY"))
        setMetricKey(setting("gardador.metricKey", "GARDADOR_METRIC_KEY"))
        setTermOfUsageLink(setting("gardador.termsUrl", "GARDADOR_TERMS_URL", "http://localhost:8089/client-app/terms"))
        setNotificationDefaultIcon(R.drawable.ic_stat_name)
        apiInfo {
            setApiDevUrl(setting("gardador.apiUrl", "GARDADOR_API_URL", "http://localhost:8089/api/"))
            setAppDevSecret(setting("gardador.appSecret", "GARDADOR_APP_SECRET"))
        }
        carConfig {
            setCarEconomy(R.drawable.car_econom)
            setCarComfort(R.drawable.car_comfort)
            setCarComfortPlus(R.drawable.car_comfort_plus)
            setCarBusiness(R.drawable.car_business)
            setCarChild(R.drawable.car_child)
            setCarMinivan(R.drawable.car_miniven)
        }
        // The map draws every driver's car with the economy image
        mapDriverCarConfig { setCarEconomy(R.drawable.map_car) }
        noConnection {
            setLogo(R.drawable.no_connnection_logo)
            setSubLogo(R.drawable.no_connection_sublogo)
        }
        splashContent {
            setSplashContent { SplashScreen() }
            setHasSplashAnimation(true)
        }
        welcomeContent { setScreenContent { WelcomeAnimateHost() } }
    } }

    override fun onCreate() {
        ApiVariables.GEOCODER_URL = setting("gardador.geocoderUrl", "GARDADOR_GEOCODER_URL", "http://localhost:8089/1.x")
        super.onCreate()
    }

    private fun setting(property: String, variable: String, default: String = ""): String =
        System.getProperty(property) ?: System.getenv(variable) ?: default
}
