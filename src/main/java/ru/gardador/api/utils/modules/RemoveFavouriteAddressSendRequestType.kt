/*
 * A TypeToken subclass whose superclass carries BaseRespond<String>, letting Gson read the erased
 * type argument at runtime.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

class RemoveFavouriteAddressSendRequestType : TypeToken<BaseRespond<String>>()
