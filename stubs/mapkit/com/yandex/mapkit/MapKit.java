/*
 * Stand-in for Yandex MapKit's MapKit object (the library is not served here). The real onStart/onStop start
 * and stop its renderer and location services; the stand-in runs neither, so they have nothing to do.
 */
package com.yandex.mapkit;

public class MapKit {
    MapKit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
