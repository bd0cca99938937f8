/*
 * Stand-in for Yandex MapKit's Geometry (the library is not served here): holds a point or a bounding box.
 */
package com.yandex.mapkit.geometry;

public class Geometry {
    private final Point point;
    private final BoundingBox boundingBox;

    private Geometry(Point point, BoundingBox boundingBox) {
        this.point = point;
        this.boundingBox = boundingBox;
    }

    public static Geometry fromPoint(Point point) {
        return new Geometry(point, null);
    }

    public static Geometry fromBoundingBox(BoundingBox boundingBox) {
        return new Geometry(null, boundingBox);
    }

    /** The point, or null when this geometry is a box. */
    public Point getPoint() {
        return point;
    }

    /** The box, or null when this geometry is a point. */
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
