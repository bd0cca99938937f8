/*
 * Stand-in for Yandex MapKit's PlacemarkMapObject (the library is not served here): a marker at a point,
 * showing a view or an image, with a direction in degrees.
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.ui_view.ViewProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private float direction;
    private final ViewProvider view;
    private final ImageProvider image;
    private final IconStyle iconStyle;

    PlacemarkMapObject(Point geometry, ViewProvider view, ImageProvider image, IconStyle iconStyle) {
        this.geometry = geometry;
        this.view = view;
        this.image = image;
        this.iconStyle = iconStyle;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
