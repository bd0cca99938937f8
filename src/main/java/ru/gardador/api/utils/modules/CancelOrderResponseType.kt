/*
 * Gson type token that keeps BaseRespond<String> visible at runtime for parsing.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class CancelOrderResponseType : TypeToken<BaseRespond<String>>()
