/*
 * Stand-in for Yandex MapKit's RotationType (the library is not served here): whether a placemark icon turns
 * with its direction.
 */
package com.yandex.mapkit.map;

public enum RotationType { NO_ROTATION, ROTATE }
