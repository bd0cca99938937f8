/*
 * Stand-in for Yandex MapKit's BusinessObjectMetadata (the library is not served here): the name and address
 * of an organisation. The geocoder finds geo objects only, so the stand-in search gives objects without it.
 */
package com.yandex.mapkit.search;

public class BusinessObjectMetadata {
    private final String name;
    private final Address address;

    public BusinessObjectMetadata(String name, Address address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }
}
