/*
 * Stand-in for Yandex MapKit's SearchType (the library is not served here): bit flags of what to search for.
 */
package com.yandex.mapkit.search;

public enum SearchType {
    GEO(1), BIZ(2);

    public final int value;

    SearchType(int value) {
        this.value = value;
    }
}
