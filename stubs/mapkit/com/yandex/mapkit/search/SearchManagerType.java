/*
 * Stand-in for Yandex MapKit's SearchManagerType (the library is not served here).
 */
package com.yandex.mapkit.search;

public enum SearchManagerType { ONLINE }
