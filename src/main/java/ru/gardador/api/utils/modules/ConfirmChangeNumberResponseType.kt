/*
 * Type token that lets Gson deserialize a body into BaseRespond<String> at runtime.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class ConfirmChangeNumberResponseType : TypeToken<BaseRespond<String>>()
