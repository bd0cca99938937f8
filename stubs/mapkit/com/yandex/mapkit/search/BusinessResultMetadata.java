/*
 * Stand-in for Yandex MapKit's BusinessResultMetadata (the library is not served here): what a search for
 * organisations adds to its response. The geocoder finds geo objects only, so stand-in responses have none.
 */
package com.yandex.mapkit.search;

import java.util.List;

public class BusinessResultMetadata {
    private final List<BusinessFilter> businessFilters;

    public BusinessResultMetadata(List<BusinessFilter> businessFilters) {
        this.businessFilters = businessFilters;
    }

    public List<BusinessFilter> getBusinessFilters() {
        return businessFilters;
    }
}
