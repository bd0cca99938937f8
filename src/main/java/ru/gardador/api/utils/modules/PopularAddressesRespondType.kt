/*
 * Holds the runtime type BaseRespond<List<AddressData>> for Gson to parse address lists.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.AddressData

internal class PopularAddressesRespondType: TypeToken<BaseRespond<List<AddressData>>>()
