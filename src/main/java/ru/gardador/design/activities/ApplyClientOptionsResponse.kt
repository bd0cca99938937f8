/*
 * Applies client options from a server response to the Variables singleton and writes them to the
 * cache; a null result changes neither.
 */
package ru.gardador.design.activities

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.design.prefs.Variables

internal fun applyClientOptionsResponse(activity: ActivityMain, respond: BaseRespond<ClientOptions>) {
    respond.result?.also {
        Variables.instance.clientOptions = it
        activity.cacheUtils.writeClientOptions(it)
    }
}
