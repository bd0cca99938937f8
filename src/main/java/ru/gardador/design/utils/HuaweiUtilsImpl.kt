/*
 * Implements HuaweiUtils with fixed answers: it reports that no Huawei services are present, gives
 * a null last location, and answers each location check by reporting the provider disabled with an
 * empty name. Setup and disposal do nothing.
 */
package ru.gardador.design.utils

import android.content.Context
import android.location.Location
import ru.gardador.api.interfaces.LocationUpdateCallback
import ru.gardador.design.interfaces.HuaweiUtils

class HuaweiUtilsImpl private constructor() : HuaweiUtils {

    override fun hasHuaweiServices(context: Context): Boolean =
        false

    override fun initManager(context: Context) {}

    override fun getLastLocation(onLoaded: (Location?) -> Unit) {
        onLoaded(null)
    }

    override fun checkLocation(updateCallback: LocationUpdateCallback, minTimeMs: Long) {
        updateCallback.onProviderDisabled("")
    }

    override fun dispose() {}

    companion object {

        @JvmStatic
        fun newInstance(): HuaweiUtils = HuaweiUtilsImpl()
    }
}
