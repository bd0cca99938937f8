/*
 * Describes the welcome screen's optional composable content, built by a chained Builder and read
 * through get() from AppInitializer.getInfo().
 */
package ru.gardador.design.config

import androidx.compose.runtime.Composable

class WelcomeScreenInfo private constructor(
    val screenContent: (@Composable () -> Unit)?,
    var calledFromStart: Boolean = true,
) {
    class Builder {
        private var screenContent: (@Composable () -> Unit)? = null

        fun setScreenContent(screenContent: @Composable () -> Unit): Builder {
            this.screenContent = screenContent

            return this
        }

        /**
         * build() always sets calledFromStart to true, and only the content comes from the
         * builder.
         */
        fun build() : WelcomeScreenInfo = WelcomeScreenInfo(
            screenContent = screenContent,
            calledFromStart = true
        )
    }

    companion object {
        @JvmStatic
        fun get(): WelcomeScreenInfo = AppInitializer.getInfo().welcomeScreen
    }
}
