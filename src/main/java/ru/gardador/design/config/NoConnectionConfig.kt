/*
 * Holds the logo and sub-logo image ids for the no-connection state. In Builder both start at
 * AppInitializer.DEFAULT_IMAGE, with no fallback between them. get() returns the instance kept in
 * AppInitializer.info.
 */
package ru.gardador.design.config

import kotlin.jvm.JvmStatic

class NoConnectionConfig private constructor(
    var logo: Int,
    var subLogo: Int
) {

    class Builder {
        /**
         * Setter order does not matter, because build() reads whatever values are present when it
         * is called.
         */
        private var logo: Int = AppInitializer.DEFAULT_IMAGE
        private var subLogo: Int = AppInitializer.DEFAULT_IMAGE

        fun build(): NoConnectionConfig {
            return NoConnectionConfig(
                logo = logo,
                subLogo = subLogo
            )
        }

        fun setLogo(logo: Int): Builder {
            this.logo = logo
            return this
        }

        fun setSubLogo(subLogo: Int): Builder {
            this.subLogo = subLogo
            return this
        }
    }

    companion object {
        @JvmStatic
        fun get(): NoConnectionConfig {
            return AppInitializer.info.noConnectionConfig
        }
    }

}
