/*
 * Moves the order hint to its second step by posting HintOrder.SecondHint to the shared
 * HINT_ORDER.
 */
package ru.gardador.design.activities

import ru.gardador.design.enums.HintOrder
import ru.gardador.design.prefs.AppVars

internal object SecondHintAction : () -> Unit {

    override operator fun invoke() {
        AppVars.getInstance().HINT_ORDER.postValue(HintOrder.SecondHint)
    }
}
