/*
 * Stand-in for Yandex MapKit's SuggestType (the library is not served here): bit flags of what to suggest.
 */
package com.yandex.mapkit.search;

public enum SuggestType {
    GEO(1), BIZ(2), TRANSIT(4);

    public final int value;

    SuggestType(int value) {
        this.value = value;
    }
}
