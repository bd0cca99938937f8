/*
 * Receives new device locations and notice that a location provider was disabled.
 */
package ru.gardador.api.interfaces

import android.location.Location

interface LocationUpdateCallback {
   fun onLocationChanged(location: Location)
   fun onProviderDisabled(provider: String)
}
