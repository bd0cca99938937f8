/*
 * Declares a disposable location contract: updates delivered to a callback with a minimum
 * interval, a nullable last location passed to a lambda, manager setup and a service-availability
 * check.
 */
package ru.gardador.design.interfaces

import android.content.Context
import android.location.Location

import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.interfaces.LocationUpdateCallback

interface HuaweiUtils : Disposable {
    fun checkLocation(updateCallback: LocationUpdateCallback, minTimeMs: Long)
    fun getLastLocation(onLoaded: (location: Location?) -> Unit)
    fun initManager(context: Context)
    fun hasHuaweiServices(context: Context): Boolean
}
