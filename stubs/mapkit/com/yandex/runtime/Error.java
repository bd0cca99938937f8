/*
 * Stand-in for Yandex MapKit's runtime Error (the library is not served here): what a failed search or
 * suggest reports.
 */
package com.yandex.runtime;

public interface Error {
    boolean isValid();
}
