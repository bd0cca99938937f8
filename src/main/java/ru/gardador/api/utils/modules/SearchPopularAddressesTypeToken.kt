package ru.gardador.api.utils.modules

import com.google.gson.reflect.TypeToken
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.address.SearchAddressResult

/**
 * Subclassing preserves List<SearchAddressResult> at runtime for Gson despite type erasure.
 * A named subclass keeps the full generic type that Gson needs at runtime.
 */
internal class SearchPopularAddressesTypeToken:
    TypeToken<BaseRespond<List<SearchAddressResult>>>(){}
