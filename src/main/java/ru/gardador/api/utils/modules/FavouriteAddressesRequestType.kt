/*
 * Captures the generic BaseRespond of a FavouriteAddress list type, keeping the element type for
 * Gson.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddress

internal class FavouriteAddressesRequestType : TypeToken<BaseRespond<List<FavouriteAddress>>>()
