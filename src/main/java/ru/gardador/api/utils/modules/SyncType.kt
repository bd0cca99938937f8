/*
 * TypeToken capturing BaseRespond<SyncData?> so Gson can rebuild the nested generic type.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.SyncData

internal class SyncType : TypeToken<BaseRespond<SyncData?>>()
