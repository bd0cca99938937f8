/*
 * Holds per-class car image ids for drivers shown on the map, plus a map aspect ratio. Unlike
 * CarConfig, its Builder marks unset ids with Int.MIN_VALUE. build() fills only carVip and
 * carVipPlus from carBusiness, so any other unset id reaches the built object as Int.MIN_VALUE.
 * get() returns the shared instance from AppInitializer.info.
 */
package ru.gardador.design.config

import kotlin.jvm.JvmStatic

class MapDriverCarConfig private constructor(
    var carEconomy: Int,
    var carComfort: Int,
    var carComfortPlus: Int,
    var carBusiness: Int,
    var carChild: Int,

    var carMinivan: Int,
    var carVip: Int,
    var carVipPlus: Int,
    var aspectMapRatio: Float
    ) {

    class Builder {
        /**
         * Int.MIN_VALUE is the unset marker here, not AppInitializer.DEFAULT_IMAGE, so CarConfig's
         * DEFAULT_IMAGE-based checks do not carry over to these values.
         */
        private var carEconomy = Int.MIN_VALUE
        private var carComfort = Int.MIN_VALUE
        private var carComfortPlus = Int.MIN_VALUE
        private var carBusiness = Int.MIN_VALUE
        private var carChild = Int.MIN_VALUE
        private var carMinivan = Int.MIN_VALUE
        private var carVip = Int.MIN_VALUE
        private var carVipPlus = Int.MIN_VALUE
        /**
         * build() uses this value unchanged when setAspectMapRatio is never called.
         */
        private var aspectMapRatio = 0.5f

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

        fun setAspectMapRatio(aspectMapRatio: Float): Builder {
            this.aspectMapRatio = aspectMapRatio
            return this
        }

        fun build(): MapDriverCarConfig {
            // If carBusiness was also never set, carVip and carVipPlus stay Int.MIN_VALUE. For
            // example, setCarBusiness(b) alone gives carVip = carVipPlus = b.
            if (carVip == Int.MIN_VALUE) carVip = carBusiness
            if (carVipPlus == Int.MIN_VALUE) carVipPlus = carBusiness
            return MapDriverCarConfig(
                carEconomy,
                carComfort,
                carComfortPlus,
                carBusiness,
                carChild,
                carMinivan,
                carVip,
                carVipPlus,
                aspectMapRatio
            )
        }

    }

    companion object {
        @JvmStatic fun get(): MapDriverCarConfig {
            return AppInitializer.info.mapDriverCarConfig
        }
    }

    /**
     * Takes no class code and always returns carEconomy. Callers get the economy image, or
     * Int.MIN_VALUE if it was never set.
     */
    fun searchCarByClass(): Int = carEconomy

}
