/*
 * Stand-in for Yandex MapKit's MapObjectCollection (the library is not served here): keeps the placemarks
 * and polylines added to it, in order; removing or clearing makes the removed objects invalid.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.ui_view.ViewProvider;
import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    private final List<MapObject> children = new ArrayList<>();

    MapObjectCollection() {
    }

    public PlacemarkMapObject addPlacemark(Point point, ViewProvider view) {
        return add(new PlacemarkMapObject(point, view, null, null));
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image, IconStyle style) {
        return add(new PlacemarkMapObject(point, null, image, style));
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        return add(new PolylineMapObject(polyline));
    }

    public void remove(MapObject mapObject) {
        if (children.remove(mapObject)) mapObject.invalidate();
    }

    public void clear() {
        for (MapObject child : children) child.invalidate();
        children.clear();
    }

    @Override
    void invalidate() {
        clear();
        super.invalidate();
    }

    private <T extends MapObject> T add(T mapObject) {
        children.add(mapObject);
        return mapObject;
    }
}
