/*
 * Stand-in for Yandex MapKit's SpannableString (the library is not served here): a text of a suggest item
 * (the stand-in marks no spans in it).
 */
package com.yandex.mapkit;

public class SpannableString {
    private final String text;

    public SpannableString(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
