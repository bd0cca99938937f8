/*
 * Stores client options from a server response both in the shared in-memory Variables and in the
 * cache; a response without a result changes neither.
 */
package ru.gardador.design.screens.order

import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.options.ClientOptions
import ru.gardador.api.utils.modules.CacheUtils
import ru.gardador.design.prefs.Variables

internal suspend fun saveClientOptions(
    respond: BaseRespond<ClientOptions>,
    cacheUtils: CacheUtils
) {
    val result = respond.result
    if (result != null) {
        Variables.getInstance().clientOptions = result
        cacheUtils.writeClientOptions(result)
    }
}
