/*
 * Stand-in for Yandex MapKit's search Response (the library is not served here): the objects found and the
 * response's metadata.
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.GeoObjectCollection;

public class Response {
    private final GeoObjectCollection collection;
    private final SearchMetadata metadata;

    public Response(GeoObjectCollection collection, SearchMetadata metadata) {
        this.collection = collection;
        this.metadata = metadata;
    }

    public GeoObjectCollection getCollection() {
        return collection;
    }

    public SearchMetadata getMetadata() {
        return metadata;
    }
}
