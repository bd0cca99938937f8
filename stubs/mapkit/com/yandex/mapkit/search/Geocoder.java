/*
 * Part of the stand-in for Yandex MapKit's search (the library is not served here): asks the HTTP geocoder
 * at SearchFactory.getGeocoderUrl() on a background thread and hands the geo objects of its JSON answer
 * (response.GeoObjectCollection.featureMember[].GeoObject) to the caller on the main thread.
 */
package com.yandex.mapkit.search;

import android.os.Handler;
import android.os.Looper;
import com.yandex.mapkit.GeoObject;
import com.yandex.mapkit.geometry.Geometry;
import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.Error;
import com.yandex.runtime.any.Collection;
import com.yandex.runtime.network.NetworkError;
import com.yandex.runtime.network.RemoteError;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each request runs on its own daemon thread and posts one callback to the main looper. An
 * IOException while fetching becomes a NetworkError. A non-200 status, malformed JSON or a missing
 * field becomes a RemoteError instead. Because parsing throws before any list is returned, a
 * failed answer never reaches the caller as partial results.
 */
final class Geocoder {
    interface Callback {
        void onObjects(List<GeoObject> objects);

        void onError(Error error);
    }

    private static final class Network implements NetworkError {
        @Override
        public boolean isValid() {
            return true;
        }
    }

    private static final class Remote implements RemoteError {
        @Override
        public boolean isValid() {
            return true;
        }
    }

    private Geocoder() {
    }

    /** The geocoder's query for a point: "lon,lat". */
    static String query(Point point) {
        return String.format(Locale.ROOT, "%.6f,%.6f", point.getLongitude(), point.getLatitude());
    }

    /** Asks for geocode (text, or lon,lat); results caps the number of objects, null for the geocoder's own. */
    static void request(String geocode, Integer results, Callback callback) {
        String url = SearchFactory.getGeocoderUrl();
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            List<GeoObject> objects = null;
            Error error = null;
            try {
                objects = parse(get(url + "?geocode=" + URLEncoder.encode(geocode, "UTF-8") + "&format=json"
                        + (results != null ? "&results=" + results : "")));
            } catch (IOException e) {
                error = new Network();
            } catch (Exception e) {
                error = new Remote();
            }
            List<GeoObject> found = objects;
            Error failed = error;
            main.post(() -> {
                if (failed != null) callback.onError(failed);
                else callback.onObjects(found);
            });
        }, "mapkit-geocoder");
        thread.setDaemon(true);
        thread.start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IllegalStateException("geocoder answered " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<GeoObject> parse(String body) throws Exception {
        JSONArray members = new JSONObject(body).getJSONObject("response").getJSONObject("GeoObjectCollection")
                .getJSONArray("featureMember");
        List<GeoObject> objects = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject object = members.getJSONObject(i).getJSONObject("GeoObject");
            String[] pos = object.getJSONObject("Point").getString("pos").trim().split("\\s+");
            Point point = new Point(Double.parseDouble(pos[1]), Double.parseDouble(pos[0]));
            JSONObject address = object.getJSONObject("metaDataProperty").getJSONObject("GeocoderMetaData")
                    .getJSONObject("Address");
            List<Address.Component> components = new ArrayList<>();
            JSONArray parts = address.optJSONArray("Components");
            for (int j = 0; parts != null && j < parts.length(); j++) {
                JSONObject part = parts.getJSONObject(j);
                components.add(new Address.Component(part.getString("name"), List.of(kind(part.optString("kind")))));
            }
            List<Object> metadata = new ArrayList<>();
            metadata.add(new ToponymObjectMetadata(new Address(address.optString("formatted"), components)));
            String description = object.has("description") ? object.getString("description") : null;
            objects.add(new GeoObject(object.optString("name"), description, List.of(Geometry.fromPoint(point)),
                    new Collection(metadata)));
        }
        return objects;
    }

    private static Address.Component.Kind kind(String kind) {
        try {
            return Address.Component.Kind.valueOf(kind.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Address.Component.Kind.UNKNOWN;
        }
    }
}
