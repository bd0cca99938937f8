package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

/**
 * Subclassing TypeToken keeps the BaseRespond<String> type argument, which erasure drops, at
 * runtime for Gson.
 */
internal open class CreateAggregatorOrderSendRequestType : TypeToken<BaseRespond<String>>()
