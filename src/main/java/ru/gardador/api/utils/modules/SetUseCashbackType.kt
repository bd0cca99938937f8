/*
 * Keeps BaseRespond<String?> available at runtime for parsing cashback responses with Gson.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class SetUseCashbackType : TypeToken<BaseRespond<String?>>()
