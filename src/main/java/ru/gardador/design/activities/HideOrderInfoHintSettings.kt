/*
 * A settings mutator, passed to applySettings, that switches off the order info hint dialog flag.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.AppSettings

internal object HideOrderInfoHintSettings : (AppSettings) -> Unit {

    override operator fun invoke(settings: AppSettings) {
        settings.showHintDialogOrderInfo = false
    }
}
