/*
 * Stand-in for Yandex MapKit's SuggestSession (the library is not served here): suggests for typed text by
 * asking the geocoder (SearchFactory.getGeocoderUrl) for it; the listener is called on the main thread, and
 * only for the latest request (a new suggest or reset drops the answer of an earlier one).
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.GeoObject;
import com.yandex.mapkit.SpannableString;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.runtime.Error;
import java.util.ArrayList;
import java.util.List;

public class SuggestSession {
    public interface SuggestListener {
        void onResponse(List<SuggestItem> suggest);

        void onError(Error error);
    }

    private int request;

    SuggestSession() {
    }

    public void suggest(String text, BoundingBox window, SuggestOptions options, SuggestListener listener) {
        int current = ++request;
        Geocoder.request(text, null, new Geocoder.Callback() {
            @Override
            public void onObjects(List<GeoObject> objects) {
                if (current != request) return;
                List<SuggestItem> items = new ArrayList<>();
                for (GeoObject object : objects) {
                    ToponymObjectMetadata toponym = object.getMetadataContainer().getItem(ToponymObjectMetadata.class);
                    items.add(new SuggestItem(new SpannableString(object.getName()),
                            object.getDescriptionText() != null ? new SpannableString(object.getDescriptionText()) : null,
                            toponym != null ? toponym.getAddress().getFormattedAddress() : object.getName(),
                            object.getGeometry().get(0).getPoint()));
                }
                listener.onResponse(items);
            }

            @Override
            public void onError(Error error) {
                if (current == request) listener.onError(error);
            }
        });
    }

    public void reset() {
        request++;
    }
}
