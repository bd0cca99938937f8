/*
 * Captures the generic BaseRespond of a FaqData list type so Gson keeps the element type.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.FaqData

internal class FaqRequestType: TypeToken<BaseRespond<List<FaqData>>>()
