/*
 * Sets showHintDialogAggregatorInfo to false on whatever AppSettings it receives, and can be
 * passed wherever an (AppSettings) -> Unit function is expected.
 */
package ru.gardador.design.screens.aggregators

import ru.gardador.api.data.AppSettings

internal object HideAggregatorHintDialogSettings : (AppSettings) -> Unit {
    override fun invoke(settings: AppSettings) {
        settings.showHintDialogAggregatorInfo = false
    }
}
