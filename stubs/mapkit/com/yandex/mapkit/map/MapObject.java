/*
 * Stand-in for Yandex MapKit's MapObject (the library is not served here): an object on the map; it stays
 * valid until it is removed from its collection or the collection is cleared.
 */
package com.yandex.mapkit.map;

public abstract class MapObject {
    private boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }
}
