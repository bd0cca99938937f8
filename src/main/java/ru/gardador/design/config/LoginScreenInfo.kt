/*
 * Carries an optional Compose content lambda for the login screen's center, set through Builder.
 * centerContent stays null if setCenterScreenContent is never called, and get() reads the shared
 * instance from AppInitializer.info.
 */
package ru.gardador.design.config

import androidx.compose.runtime.Composable
import kotlin.jvm.JvmStatic

class LoginScreenInfo(val centerContent: (@Composable () -> Unit)?) {

    class Builder {
        private var centerContent: (@Composable () -> Unit)? = null

        fun setCenterScreenContent(content: @Composable () -> Unit): Builder {
            centerContent = content
            return this
        }

        fun build(): LoginScreenInfo {
            return LoginScreenInfo(centerContent)
        }

    }

    companion object {
        @JvmStatic fun get(): LoginScreenInfo {
            return AppInitializer.info.loginScreen
        }
    }
}
