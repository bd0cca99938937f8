/*
 * Captures the full generic BaseRespond of ClientOptions type so Gson can deserialize it despite
 * erasure.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.options.ClientOptions

internal class ClientOptionsRequestType: TypeToken<BaseRespond<ClientOptions>>()
