/*
 * Stand-in for Yandex MapKit's CameraListener (the library is not served here): told of every camera move;
 * finished is false when a move starts and true once it has ended.
 */
package com.yandex.mapkit.map;

public interface CameraListener {
    void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateReason cameraUpdateReason,
                                 boolean finished);
}
