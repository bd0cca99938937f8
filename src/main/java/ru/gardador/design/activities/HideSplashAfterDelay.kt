/*
 * Suspends for 1.5 seconds, then clears the shared isLoadedFromSplash flag.
 */
package ru.gardador.design.activities

import kotlinx.coroutines.delay
import ru.gardador.design.prefs.Variables

suspend fun hideSplashAfterDelay() {
    delay(1500)
    Variables.instance.isLoadedFromSplash = false
}
