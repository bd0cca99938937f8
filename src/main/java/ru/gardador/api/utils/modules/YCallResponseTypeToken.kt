/*
 * A named TypeToken subclass whose type reflects YCallResponse for Gson parsing.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.yandex.YCallResponse

class YCallResponseTypeToken : TypeToken<YCallResponse>()
