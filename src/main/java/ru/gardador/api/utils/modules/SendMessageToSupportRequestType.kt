/*
 * Named TypeToken that keeps BaseRespond<String?> at runtime for Gson parsing.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class SendMessageToSupportRequestType : TypeToken<BaseRespond<String?>>()
