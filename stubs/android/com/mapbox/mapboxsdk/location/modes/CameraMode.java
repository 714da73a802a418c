// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the location component's camera modes.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING = 24;
}
