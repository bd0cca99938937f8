/*
 * Stand-in for Yandex MapKit's ViewProvider (the library is not served here): the Android view a placemark
 * shows.
 */
package com.yandex.runtime.ui_view;

import android.view.View;

public class ViewProvider {
    private final View view;

    public ViewProvider(View view) {
        this(view, true);
    }

    public ViewProvider(View view, boolean cacheable) {
        this.view = view;
    }
}
