// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): layer property values.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String TEXT_ANCHOR_TOP = "top";
    public static final String TEXT_ANCHOR_BOTTOM = "bottom";
    public static final String TEXT_ANCHOR_LEFT = "left";
    public static final String TEXT_ANCHOR_RIGHT = "right";
    public static final String TEXT_JUSTIFY_AUTO = "auto";
}
