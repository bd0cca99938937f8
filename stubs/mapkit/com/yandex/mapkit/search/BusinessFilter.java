/*
 * Stand-in for Yandex MapKit's BusinessFilter (the library is not served here): a filter offered for
 * organisations found.
 */
package com.yandex.mapkit.search;

public class BusinessFilter {
    private final String id;
    private final String name;

    public BusinessFilter(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
