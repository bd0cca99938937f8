/*
 * Gives Gson the full generic type BaseRespond<String> for deserializing.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class NotificationReceivedTypeToken: TypeToken<BaseRespond<String>>()
