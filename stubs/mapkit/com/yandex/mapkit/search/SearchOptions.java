/*
 * Stand-in for Yandex MapKit's SearchOptions (the library is not served here). The stand-in search honours
 * the result page size (the geocoder's results parameter); the geocoder finds only geo objects, so the
 * other options have nothing to change.
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.geometry.Point;

public class SearchOptions {
    private int searchTypes;
    private Integer resultPageSize;
    private Point userPosition;
    private String origin;
    private boolean geometry;
    private boolean disableSpellingCorrection;
    private FilterCollection filters;

    public SearchOptions() {
    }

    public SearchOptions(int searchTypes, Integer resultPageSize, Point userPosition, String origin,
                         boolean geometry, boolean disableSpellingCorrection, FilterCollection filters) {
        this.searchTypes = searchTypes;
        this.resultPageSize = resultPageSize;
        this.userPosition = userPosition;
        this.origin = origin;
        this.geometry = geometry;
        this.disableSpellingCorrection = disableSpellingCorrection;
        this.filters = filters;
    }

    public SearchOptions setSearchTypes(int searchTypes) {
        this.searchTypes = searchTypes;
        return this;
    }

    public Integer getResultPageSize() {
        return resultPageSize;
    }
}
