/*
 * Captures BaseRespond<SupportPhone> as a runtime Type so Gson can deserialize it generically.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.support.SupportPhone

internal class SupportPhoneTypeToken: TypeToken<BaseRespond<SupportPhone>>()
