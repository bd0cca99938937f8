/*
 * Turns off the order info hint: it clears its setting through HideOrderInfoHintSettings, then
 * posts HintOrder.None.
 */
package ru.gardador.design.activities

import ru.gardador.design.enums.HintOrder
import ru.gardador.design.prefs.AppVars

internal class DisableHintOrderAction(private val main: ActivityMain) : () -> Unit {

    override operator fun invoke() {
        main.settingUtils.applySettings(HideOrderInfoHintSettings)
        AppVars.getInstance().HINT_ORDER.postValue(HintOrder.None)
    }
}
