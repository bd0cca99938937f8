/*
 * Stand-in for Yandex MapKit's SearchManager (the library is not served here): searches by text or by point
 * (reverse geocoding) and suggest sessions, all handed on to the geocoder at SearchFactory.getGeocoderUrl().
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;

public class SearchManager {
    SearchManager() {
    }

    /** Searches for the text; the geocoder ranks by the text alone, so the geometry only names the area. */
    public Session submit(String text, Geometry geometry, SearchOptions searchOptions,
                          Session.SearchListener searchListener) {
        return new Session(text, searchOptions.getResultPageSize(), searchListener);
    }

    /** What is at the point (reverse geocoding); the zoom may be null. */
    public Session submit(Point point, Integer zoom, SearchOptions searchOptions,
                          Session.SearchListener searchListener) {
        return new Session(Geocoder.query(point), searchOptions.getResultPageSize(), searchListener);
    }

    public SuggestSession createSuggestSession() {
        return new SuggestSession();
    }
}
