/*
 * Stand-in for Yandex MapKit's NetworkError (the library is not served here): the geocoder could not be
 * reached.
 */
package com.yandex.runtime.network;

import com.yandex.runtime.Error;

public interface NetworkError extends Error {
}
