/*
 * Captures the generic BaseRespond<String> type so Gson can deserialize into it.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class ChangeUserEmailResponseType : TypeToken<BaseRespond<String>>()
