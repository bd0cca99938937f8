/*
 * Stand-in for Yandex MapKit's MapKitFactory (the library is not served here). The stand-in map draws no
 * tiles and its search goes to the geocoder set on SearchFactory, so no key is checked and there is
 * nothing to load at initialize.
 */
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static final MapKit INSTANCE = new MapKit();

    private MapKitFactory() {
    }

    public static void setApiKey(String key) {
    }

    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return INSTANCE;
    }
}
