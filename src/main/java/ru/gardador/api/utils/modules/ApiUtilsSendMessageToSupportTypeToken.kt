/*
 * Gson type token keeping the full generic BaseRespond<String> type.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

class ApiUtilsSendMessageToSupportTypeToken: TypeToken<BaseRespond<String>>()
