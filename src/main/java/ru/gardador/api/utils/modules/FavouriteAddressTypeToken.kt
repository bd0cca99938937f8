/*
 * Subclassing TypeToken keeps the full generic type BaseRespond<FavouriteAddressResult> available
 * to gson at runtime.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.FavouriteAddressResult

internal class FavouriteAddressTypeToken : TypeToken<BaseRespond<FavouriteAddressResult>>()
