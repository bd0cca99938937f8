/*
 * Subclassing TypeToken keeps BaseRespond<LoginResult> available at runtime, so Gson can build
 * LoginResult payloads.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.LoginResult

internal open class CheckConfirmCodeSendRequestType : TypeToken<BaseRespond<LoginResult>>()
