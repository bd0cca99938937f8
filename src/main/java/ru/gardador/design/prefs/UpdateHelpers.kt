/*
 * Re-posts a point to the fast-move LiveData five times, 1.2 seconds apart, so observers keep
 * receiving it.
 */
package ru.gardador.design.prefs

import kotlinx.coroutines.delay

import ru.gardador.api.data.GeoPoint
import ru.gardador.api.runThread

object UpdateHelpers {
    fun runCounterLocation(geoPoint: GeoPoint?) {
        runThread {
            var counter = 5
            while (counter != 0) {
                // postValue allows calls from off the main thread.
                MapSaves.getInstance().MAP_FAST_MOVE_GEO_POINT.postValue(geoPoint)
                counter--
                delay(1200)
            }
        }
    }
}
