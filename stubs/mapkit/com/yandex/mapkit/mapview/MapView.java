/*
 * Stand-in for Yandex MapKit's MapView (the library is not served here): a plain Android view group with a
 * flat background colour in place of the map (nothing of a map is drawn); it holds the Map with the camera,
 * the map objects and the listeners, and the focus rect the code sets.
 */
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.yandex.mapkit.ScreenRect;
import com.yandex.mapkit.map.Map;

public class MapView extends FrameLayout {
    private final Map map;
    private ScreenRect focusRect;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE2));
        map = new Map(this);
    }

    public Map getMap() {
        return map;
    }

    public ScreenRect getFocusRect() {
        return focusRect;
    }

    /** The part of the view that camera positions fit into; null for the whole view. */
    public void setFocusRect(ScreenRect focusRect) {
        this.focusRect = focusRect;
    }

    /** The real view starts rendering here; the stand-in renders nothing. */
    public void onStart() {
    }

    /** The real view stops rendering here; the stand-in renders nothing. */
    public void onStop() {
    }

    /** The real view frees tile caches here; the stand-in keeps none. */
    public void onMemoryWarning() {
    }
}
