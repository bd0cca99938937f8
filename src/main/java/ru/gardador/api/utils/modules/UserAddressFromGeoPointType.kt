/*
 * TypeToken preserving BaseRespond<String?> for Gson parsing of geo-point address responses.
 */
package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond

internal class UserAddressFromGeoPointType : TypeToken<BaseRespond<String?>>()
