/*
 * Gson type token holding BaseRespond<String> so its generic argument survives erasure.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class ChangeUserNameResponseType : TypeToken<BaseRespond<String>>()
