/*
 * Stand-in for Yandex MapKit's ImageProvider (the library is not served here): names the drawable resource a
 * placemark shows; the stand-in map draws nothing, so the image is never decoded.
 */
package com.yandex.runtime.image;

import android.content.Context;

public class ImageProvider {
    private final Context context;
    private final int resourceId;

    private ImageProvider(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider(context, resourceId);
    }

    public static ImageProvider fromResource(Context context, int resourceId, boolean cacheable) {
        return new ImageProvider(context, resourceId);
    }
}
