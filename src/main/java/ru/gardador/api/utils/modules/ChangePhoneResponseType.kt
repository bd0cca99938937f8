/*
 * Type token giving Gson the full BaseRespond<String> type despite generic erasure.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class ChangePhoneResponseType : TypeToken<BaseRespond<String>>()
