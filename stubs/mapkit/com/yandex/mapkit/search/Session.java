/*
 * Stand-in for Yandex MapKit's search Session (the library is not served here): one search handed on to the
 * geocoder; its listener is called on the main thread.
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.GeoObject;
import com.yandex.mapkit.GeoObjectCollection;
import com.yandex.runtime.Error;
import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface SearchListener {
        void onSearchResponse(Response response);

        void onSearchError(Error error);
    }

    Session(String geocode, Integer results, SearchListener listener) {
        Geocoder.request(geocode, results, new Geocoder.Callback() {
            @Override
            public void onObjects(List<GeoObject> objects) {
                List<GeoObjectCollection.Item> items = new ArrayList<>();
                for (GeoObject object : objects) {
                    items.add(new GeoObjectCollection.Item(object));
                }
                listener.onSearchResponse(new Response(new GeoObjectCollection(items),
                        new SearchMetadata(null)));
            }

            @Override
            public void onError(Error error) {
                listener.onSearchError(error);
            }
        });
    }
}
