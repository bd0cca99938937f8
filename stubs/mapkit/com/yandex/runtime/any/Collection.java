/*
 * Stand-in for Yandex MapKit's metadata container (the library is not served here): holds an object's
 * metadata items, one per type.
 */
package com.yandex.runtime.any;

import java.util.List;

public class Collection {
    private final List<Object> items;

    public Collection(List<Object> items) {
        this.items = items;
    }

    /** The item of the given type, or null when the object has none. */
    public <T> T getItem(Class<T> type) {
        for (Object item : items) {
            if (type.isInstance(item)) return type.cast(item);
        }
        return null;
    }
}
