/*
 * Gives Gson the erased type BaseRespond<List<String>> for sendUserCommentsRequest.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class UserCommentsTypeToken: TypeToken<BaseRespond<List<String>>>()
