/*
 * Describes the splash screen as optional composable content plus an animation flag, assembled by
 * a chained Builder and read through get() from AppInitializer.getInfo().
 */
package ru.gardador.design.config

import androidx.compose.runtime.Composable

class SplashInfo private constructor(
    val splashContent: (@Composable () -> Unit)?,
    val hasSplashAnimation: Boolean,
) {
    class Builder {
        /**
         * The content stays null and the flag stays false unless their setters are called before
         * build().
         */
        private var splashContent: (@Composable () -> Unit)? = null
        private var hasSplashAnimation: Boolean = false

        fun setSplashContent(content: @Composable () -> Unit): Builder {
            this.splashContent = content

            return this
        }

        fun setHasSplashAnimation(hasSplashAnimation: Boolean) : Builder {
            this.hasSplashAnimation = hasSplashAnimation

            return this
        }

        fun build() : SplashInfo = SplashInfo(
            splashContent = splashContent,
            hasSplashAnimation = hasSplashAnimation,
        )
    }

    companion object {
        @JvmStatic
        fun get(): SplashInfo = AppInitializer.getInfo().splashInfo
    }
}
