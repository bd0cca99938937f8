/*
 * Stand-in for Yandex MapKit's SearchMetadata (the library is not served here): what a search response says
 * about itself.
 */
package com.yandex.mapkit.search;

public class SearchMetadata {
    private final BusinessResultMetadata businessResultMetadata;

    public SearchMetadata(BusinessResultMetadata businessResultMetadata) {
        this.businessResultMetadata = businessResultMetadata;
    }

    /** Null when the search found no organisations (always, with the geocoder). */
    public BusinessResultMetadata getBusinessResultMetadata() {
        return businessResultMetadata;
    }
}
