/*
 * Holds the API settings: a dev and a prod URL/secret pair, plus version, signing key, app version
 * and geocoder key. Its constructor is private, so instances come only from Builder.
 * AppInitializer.init reads isProdBuild to pick one pair and forwards the rest to ApiVariables.
 */
package ru.gardador.design.config

class ApiInfo private constructor(
    val apiDevUrl: String,
    val appDevSecret: String,
    val apiProdUrl: String,
    val appProdSecret: String,
    val apiVersion: String,
    val apiSecretKey: String,
    val isProdBuild: Boolean,
    val appVersion: String,
    val geoCoderKey: String
) {

    /**
     * Every field starts empty or false except appVersion, so a bare Builder().build() yields a
     * dev-mode ApiInfo with blank URLs and keys.
     */
    class Builder {
        private var isProdBuild: Boolean = false
        private var apiDevUrl: String = ""
        private var apiProdUrl: String = ""
        private var appDevSecret: String = ""
        private var appProdSecret: String = ""
        private var apiVersion: String = ""
        private var apiSecretKey: String = ""
        private var appVersion: String = "4.2.36"
        private var geoCoderKey: String = ""

        /**
         * Each setter returns the same Builder via apply, so calls chain in any order before
         * build().
         */
        fun setApiDevUrl(apiUrlDev: String) = this.apply { apiDevUrl = apiUrlDev }
        fun setApiSecretKey(key: String) = this.apply { apiSecretKey = key }
        fun setAppDevSecret(appSecretDev: String) = this.apply { appDevSecret = appSecretDev }
        fun setApiVersion(apiVersion: String) = this.apply { this.apiVersion = apiVersion }
        fun setApiProdUrl(apiUrlProd: String) = this.apply { apiProdUrl = apiUrlProd }
        fun setAppProdSecret(appSecretProd: String) = this.apply { appProdSecret = appSecretProd }
        fun setIsProdBuild(isProd: Boolean) = this.apply { isProdBuild = isProd }
        fun setAppVersion(appVersion: String) = this.apply { this.appVersion = appVersion }
        fun setGeocoderKey(key: String) = this.apply { geoCoderKey = key }

        fun build() = ApiInfo(
            apiDevUrl = apiDevUrl,
            appDevSecret = appDevSecret,
            apiVersion = apiVersion,
            apiSecretKey = apiSecretKey,
            apiProdUrl = apiProdUrl,
            appProdSecret = appProdSecret,
            isProdBuild = isProdBuild,
            appVersion = appVersion,
            geoCoderKey = geoCoderKey
        )
    }

    companion object {

        /**
         * Goes through AppInitializer.getInfo(), so before init() it returns the ApiInfo of the
         * default config.
         */
        @JvmStatic
        fun get() : ApiInfo = AppInitializer.getInfo().apiInfo
    }

}
