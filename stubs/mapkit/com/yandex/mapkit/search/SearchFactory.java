/*
 * Stand-in for Yandex MapKit's SearchFactory (the library is not served here). Its search managers hand
 * every search and suggest request on to an HTTP geocoder with the Yandex geocoder's interface
 * (GET <geocoderUrl>?geocode=<text or lon,lat>&format=json), the replacement in stubs/server by default.
 */
package com.yandex.mapkit.search;

public final class SearchFactory {
    private static final SearchFactory INSTANCE = new SearchFactory();
    private static volatile String geocoderUrl = "http://localhost:8089/1.x";

    private SearchFactory() {
    }

    public static SearchFactory getInstance() {
        return INSTANCE;
    }

    /** The geocoder that searches go to. */
    public static String getGeocoderUrl() {
        return geocoderUrl;
    }

    public static void setGeocoderUrl(String url) {
        geocoderUrl = url;
    }

    public SearchManager createSearchManager(SearchManagerType searchManagerType) {
        return new SearchManager();
    }
}
