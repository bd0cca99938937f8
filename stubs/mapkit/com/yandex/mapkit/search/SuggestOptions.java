/*
 * Stand-in for Yandex MapKit's SuggestOptions (the library is not served here): the geocoder suggests only geo
 * objects and whole addresses, so these options are kept as set.
 */
package com.yandex.mapkit.search;

public class SuggestOptions {
    private int suggestTypes;
    private boolean suggestWords;

    public SuggestOptions setSuggestTypes(int suggestTypes) {
        this.suggestTypes = suggestTypes;
        return this;
    }

    public SuggestOptions setSuggestWords(boolean suggestWords) {
        this.suggestWords = suggestWords;
        return this;
    }
}
