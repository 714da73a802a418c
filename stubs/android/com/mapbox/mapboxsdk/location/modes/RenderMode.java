// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the location component's render modes.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int GPS = 8;
    public static final int NORMAL = 18;
}
