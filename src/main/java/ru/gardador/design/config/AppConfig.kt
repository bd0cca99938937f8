/*
 * Gathers every app-level setting (API, screens, map, cache, UI, notification icons, names and
 * keys) into one immutable object made by a Builder. Each nested section comes from its own
 * Builder, and AppConfig.Builder starts every section at that Builder's defaults, so callers set
 * only what differs. AppInitializer stores the built object. The companion get() and the sections'
 * own get() methods read from that one stored instance.
 */
package ru.gardador.design.config

import ru.gardador.api.R

class AppConfig private constructor(
    val mapKey: String,
    val splashInfo: SplashInfo,
    val welcomeScreen: WelcomeScreenInfo,
    val apiInfo: ApiInfo,
    val loginScreen: LoginScreenInfo,
    val appName: String,
    val appVersion: String,
    val appLinkTermOfUsage: String,
    val orderConfigText: String,
    val carConfig: CarConfig,
    val orderStatusColors: OrderStatusColors,
    val mapDriverCarConfig: MapDriverCarConfig,
    val notificationDefaultIcon: Int,
    val splashScreenImage: Int,
    val showCurrentFocusSearch: Boolean,
    val noConnectionConfig: NoConnectionConfig,
    val screensConfig: ScreensConfig,
    val mapConfig: MapConfig,
    val cacheConfig: CacheConfig,
    val metricKey: String,
    val uiConfig: UiConfig
) {

    /**
     * Fields mirror the constructor but carry defaults, so build() succeeds even when no setter is
     * called. The nested default sections are created eagerly when the Builder itself is
     * constructed.
     */
    class Builder {
        private var appLinkTermOfUsage: String = ""
        private var mapKey: String = ""
        private var splashInfo: SplashInfo = SplashInfo.Builder().build()
        private var welcomeScreenInfo: WelcomeScreenInfo = WelcomeScreenInfo.Builder().build()
        /**
         * This default has isProdBuild false and blank URLs. An AppConfig built without
         * setInfo(ApiInfo) therefore hands ApiVariables an empty dev endpoint when passed to
         * init().
         */
        private var apiInfo: ApiInfo = ApiInfo.Builder().build()
        private var loginScreenInfo: LoginScreenInfo = LoginScreenInfo.Builder().build()
        private var appName: String = "Nothing"
        private var appVersion: String = "0.0.0"
        private var orderConfigText: String = "Детали"
        private var carConfig: CarConfig= CarConfig.Builder().build()
        private var orderStatusColors: OrderStatusColors = OrderStatusColors.Builder().build()
        private var mapDriverCarConfig: MapDriverCarConfig = MapDriverCarConfig.Builder().build()
        /**
         * Both icon fields default to the same drawable from the api module's R and hold plain
         * resource ids. Only notificationDefaultIcon is forwarded to ApiVariables by init().
         */
        private var notificationDefaultIcon: Int = R.drawable.baseline_notifications_24
        private var splashScreenImage: Int = R.drawable.baseline_notifications_24
        private var showCurrentFocusSearch: Boolean = true
        private var noConnectionConfig: NoConnectionConfig = NoConnectionConfig.Builder().build()
        private var screensConfig: ScreensConfig = ScreensConfig.Builder().build()
        private var mapConfig: MapConfig = MapConfig.Builder().build()
        private var cacheConfig: CacheConfig = CacheConfig.Builder().build()
        private var metricKey: String = ""
        private var uiConfig: UiConfig = UiConfig.Builder().build()

        fun setMetricKey(metricKey: String) = this.apply { this.metricKey = metricKey }
        fun setTermOfUsageLink(termOfUsage: String) = this.apply { appLinkTermOfUsage = termOfUsage }
        fun setSplashScreenImage(splashScreenImage: Int) = this.apply { this.splashScreenImage = splashScreenImage }
        /**
         * The setInfo overloads differ only in parameter type, so the argument's declared type
         * decides which section field is replaced.
         */
        fun setInfo(carConfig: CarConfig) = this.apply { this.carConfig = carConfig }
        fun setOrderConfigText(orderConfig : String) = this.apply { orderConfigText = orderConfig }
        /**
         * This version is separate from ApiInfo.appVersion, and only the ApiInfo one reaches
         * ApiVariables in init().
         */
        fun setAppVersion(appVersion: String) = this.apply { this.appVersion = appVersion }
        fun setAppName(appName: String) = this.apply { this.appName = appName }
        fun setMapKey(key: String) = this.apply { mapKey = key }

        /**
         * Replaces the whole ApiInfo section; nothing from the default ApiInfo is merged in.
         */
        fun setInfo(apiInfo: ApiInfo) = this.apply { this.apiInfo = apiInfo }
        fun setInfo(welcomeScreenInfo: WelcomeScreenInfo) = this.apply { this.welcomeScreenInfo = welcomeScreenInfo }
        fun setInfo(mapDriverCarConfig: MapDriverCarConfig) = this.apply { this.mapDriverCarConfig = mapDriverCarConfig }

        fun setInfo(splashInfo: SplashInfo) = this.apply { this.splashInfo = splashInfo }

        fun setInfo(uiConfig: UiConfig) = this.apply { this.uiConfig = uiConfig }
        fun setInfo(orderStatusColors: OrderStatusColors) = this.apply { this.orderStatusColors = orderStatusColors }
        fun setNotificationDefaultIcon(notificationDefaultIcon: Int) = this.apply { this.notificationDefaultIcon = notificationDefaultIcon }

        fun setInfo(noConnectionConfig: NoConnectionConfig) = this.apply { this.noConnectionConfig = noConnectionConfig }
        fun setInfo(mapConfig: MapConfig) = this.apply { this.mapConfig = mapConfig }
        fun setInfo(cacheConfig: CacheConfig) = this.apply { this.cacheConfig = cacheConfig }
        fun setInfo(screensConfig: ScreensConfig) = this.apply { this.screensConfig = screensConfig }

        /**
         * Named arguments bind each Builder field to its constructor slot, so the order here
         * differing from the constructor's does no harm.
         */
        fun build() = AppConfig(
            mapKey = mapKey,
            splashInfo = splashInfo,
            welcomeScreen = welcomeScreenInfo,
            apiInfo = apiInfo,
            loginScreen = loginScreenInfo,
            appName = appName,
            appVersion = appVersion,
            appLinkTermOfUsage = appLinkTermOfUsage,
            orderConfigText = orderConfigText,
            carConfig = carConfig,
            orderStatusColors = orderStatusColors,
            mapDriverCarConfig = mapDriverCarConfig,
            notificationDefaultIcon = notificationDefaultIcon,
            splashScreenImage = splashScreenImage,
            showCurrentFocusSearch = showCurrentFocusSearch,
            noConnectionConfig = noConnectionConfig,
            screensConfig = screensConfig,
            mapConfig = mapConfig,
            cacheConfig = cacheConfig,
            metricKey = metricKey,
            uiConfig = uiConfig
        )
    }

    companion object {

        /**
         * Returns the instance held by AppInitializer, or a freshly built default config if init()
         * has not run yet.
         */
        @JvmStatic
        fun get() : AppConfig = AppInitializer.getInfo()
    }
}
