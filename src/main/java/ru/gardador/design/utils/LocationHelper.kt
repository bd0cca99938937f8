package ru.gardador.design.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import ru.gardador.api.interfaces.Disposable
import ru.gardador.api.interfaces.LocationUpdateCallback
import ru.gardador.api.utils.ExceptionCatcher

/**
 * The user's position from Android's LocationManager, over every enabled provider. Without the
 * location permission no position comes: updates are not requested and the last location is null.
 */
class LocationHelper private constructor(context: Context) : Disposable {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationListener? = null

    /** Updates go to [callback] until [dispose]; a new request replaces the previous one. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(callback: LocationUpdateCallback) {
        dispose()
        val newListener = object : LocationListener {
            override fun onLocationChanged(location: Location) = callback.onLocationChanged(location)
            override fun onProviderDisabled(provider: String) = callback.onProviderDisabled(provider)
            override fun onProviderEnabled(provider: String) {}
        }
        listener = newListener
        try {
            manager.getProviders(true).forEach {
                manager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, 0f, newListener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            ExceptionCatcher.print(e)
        }
    }

    fun requestLocationUpdates(onProviderDisabled: () -> Unit, onLocationChanged: (Location) -> Unit) =
        requestLocationUpdates(object : LocationUpdateCallback {
            override fun onLocationChanged(location: Location) = onLocationChanged(location)
            override fun onProviderDisabled(provider: String) = onProviderDisabled()
        })

    /** The newest last known location of the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    fun getLastLocation(onLoaded: (Location?) -> Unit) {
        val last = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            ExceptionCatcher.print(e)
            null
        }
        onLoaded(last)
    }

    override fun dispose() {
        listener?.let { manager.removeUpdates(it) }
        listener = null
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 5_000L

        @JvmStatic
        fun newInstance(context: Context) = LocationHelper(context.applicationContext ?: context)
    }
}
