/*
 * Stand-in for Yandex MapKit's RemoteError (the library is not served here): the geocoder answered with an
 * error status or an answer that could not be read.
 */
package com.yandex.runtime.network;

import com.yandex.runtime.Error;

public interface RemoteError extends Error {
}
