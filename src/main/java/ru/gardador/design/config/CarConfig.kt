/*
 * Holds one image resource id per car class and maps numeric class codes to those ids. A Builder
 * collects the ids, each starting at AppInitializer.DEFAULT_IMAGE, and build() fills the VIP and
 * VIP-plus slots from the business one when they are still at that default. get() returns the
 * shared instance from AppInitializer.info. classAutoToImage and containsValidCarImage then read
 * the built fields, which stay mutable vars.
 */
package ru.gardador.design.config

import kotlin.jvm.JvmStatic

class CarConfig private constructor(
    var carEconomy: Int,
    var carComfort: Int,
    var carComfortPlus: Int,
    var carBusiness: Int,
    var carChild: Int,
    var carMinivan: Int,
    var carVip: Int = AppInitializer.DEFAULT_IMAGE,
    var carVipPlus: Int = AppInitializer.DEFAULT_IMAGE
    ) {

    /**
     * The constructor is private, so outside this class Builder is the only way to make a
     * CarConfig. Builder always passes all eight values, so it never uses the constructor defaults
     * for carVip and carVipPlus.
     */
    class Builder {
        private var carEconomy = AppInitializer.DEFAULT_IMAGE
        private var carComfort = AppInitializer.DEFAULT_IMAGE
        private var carComfortPlus = AppInitializer.DEFAULT_IMAGE
        private var carBusiness = AppInitializer.DEFAULT_IMAGE
        private var carChild = AppInitializer.DEFAULT_IMAGE
        private var carMinivan = AppInitializer.DEFAULT_IMAGE
        private var carVip = AppInitializer.DEFAULT_IMAGE
        private var carVipPlus = AppInitializer.DEFAULT_IMAGE

        fun setCarEconomy(carEconomy: Int): Builder {
            this.carEconomy = carEconomy
            return this
        }

        fun setCarComfort(carComfort: Int): Builder {
            this.carComfort = carComfort
            return this
        }

        fun setCarComfortPlus(carComfortPlus: Int): Builder {
            this.carComfortPlus = carComfortPlus
            return this
        }

        fun setCarBusiness(carBusiness: Int): Builder {
            this.carBusiness = carBusiness
            return this
        }

        fun setCarChild(carChild: Int): Builder {
            this.carChild = carChild
            return this
        }

        fun setCarMinivan(carMinivan: Int): Builder {
            this.carMinivan = carMinivan
            return this
        }

        fun setCarVip(carVip: Int): Builder {
            this.carVip = carVip
            return this
        }

        fun setCarVipPlus(carVipPlus: Int): Builder {
            this.carVipPlus = carVipPlus
            return this
        }

        fun build(): CarConfig {
            // Any value equal to DEFAULT_IMAGE counts as unset, even when it is passed to
            // setCarVip on purpose. For example, calling only setCarBusiness(b) gives carVip =
            // carVipPlus = b.
            if (carVip == AppInitializer.DEFAULT_IMAGE) carVip = carBusiness
            if (carVipPlus == AppInitializer.DEFAULT_IMAGE) carVipPlus = carBusiness
            return CarConfig(
                carEconomy,
                carComfort,
                carComfortPlus,
                carBusiness,
                carChild,
                carMinivan,
                carVip,
                carVipPlus
            )
        }
    }

    // True unless every image is still the default one.
    fun containsValidCarImage(): Boolean {
        var defaultCounter = 0
        // Example: with only the economy image set, the count is 7 and the result is true. With
        // nothing set, the count is 8 and the result is false.
        if (carEconomy == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carComfort == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carComfortPlus == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carBusiness == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carChild == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carMinivan == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carVip == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        if (carVipPlus == AppInitializer.DEFAULT_IMAGE) defaultCounter++
        return defaultCounter != 8
    }

    companion object {
        @JvmStatic
        fun get(): CarConfig {
            // Java callers can reach this as CarConfig.get() because of @JvmStatic.
            return AppInitializer.info.carConfig
        }
    }

    // Unknown class codes fall back to the economy image; comfort plus falls back to comfort when unset.
    fun classAutoToImage(classAuto: Int): Int =
        when (classAuto) {
            // Codes 21 and 10 share the child image. An unknown code such as 99 recurses once into
            // code 1 and returns carEconomy, which may itself still be DEFAULT_IMAGE.
            1 ->  carEconomy
            6 ->  carComfort
            8 ->  if (carComfortPlus == AppInitializer.DEFAULT_IMAGE) classAutoToImage(6) else  carComfortPlus
            2 ->  carBusiness
            21 ->  carChild
            10 ->  carChild
            9 ->  carMinivan
            3 ->  carVip
            7 ->  carVipPlus
            else -> classAutoToImage(1)
        }

}
