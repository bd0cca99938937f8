/*
 * Stand-in for Yandex MapKit's SuggestItem (the library is not served here): one suggestion, made from a
 * geocoder answer: title = the object's name, subtitle = its description, display text = its full formatted
 * address, center = its point.
 */
package com.yandex.mapkit.search;

import com.yandex.mapkit.SpannableString;
import com.yandex.mapkit.geometry.Point;

public class SuggestItem {
    private final SpannableString title;
    private final SpannableString subtitle;
    private final String displayText;
    private final Point center;

    public SuggestItem(SpannableString title, SpannableString subtitle, String displayText, Point center) {
        this.title = title;
        this.subtitle = subtitle;
        this.displayText = displayText;
        this.center = center;
    }

    public SpannableString getTitle() {
        return title;
    }

    /** Null when the object has no description. */
    public SpannableString getSubtitle() {
        return subtitle;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Point getCenter() {
        return center;
    }
}
