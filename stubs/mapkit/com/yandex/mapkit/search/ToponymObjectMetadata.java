/*
 * Stand-in for Yandex MapKit's ToponymObjectMetadata (the library is not served here): the address of a geo
 * object the geocoder found.
 */
package com.yandex.mapkit.search;

public class ToponymObjectMetadata {
    private final Address address;

    public ToponymObjectMetadata(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
