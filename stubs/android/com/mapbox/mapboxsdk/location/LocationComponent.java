// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the device-location puck; it keeps its modes and shows nothing.
package com.mapbox.mapboxsdk.location;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class LocationComponent {
    private final MapboxMap map;
    private int renderMode = RenderMode.NORMAL;
    private int cameraMode = CameraMode.NONE;
    private boolean enabled;

    public LocationComponent(MapboxMap map) {
        this.map = map;
    }

    /**
     * Does nothing and is never checked; the SDK throws LocationComponentNotInitializedException
     * when the component is used before this runs.
     */
    public void activateLocationComponent(LocationComponentActivationOptions options) {
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Like the SDK, zooms only while a camera mode other than NONE is set. */
    public void zoomWhileTracking(double zoomLevel) {
        if (cameraMode != CameraMode.NONE) {
            map.setCameraPosition(new CameraPosition.Builder().zoom(zoomLevel).build());
        }
    }
}
