// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the map's state: camera, style, markers and location component.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;
    Style loading; // dropped by its MapView when destroyed, so a pending load calls back no more
    private final LocationComponent locationComponent = new LocationComponent(this);
    private final List<Marker> markers = new ArrayList<>();

    MapboxMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** A position without target or zoom keeps the current one, as the SDK does. */
    public void setCameraPosition(CameraPosition position) {
        cameraPosition = new CameraPosition(position.target != null ? position.target : cameraPosition.target,
                position.zoom >= 0 ? position.zoom : cameraPosition.zoom);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        setStyle(new Style.Builder().fromUri(uri), callback);
    }

    /** The style loads on a later main-thread turn (getStyle() is null until then); a newer one replaces it. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style next = new Style(builder);
        style = null;
        loading = next;
        // Nothing is fetched from the URI here; the SDK downloads and parses the style before
        // calling back.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading == next) {
                style = next;
                callback.onStyleLoaded(next);
            }
        });
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Ignored here; the SDK then draws debug overlays such as tile borders.
     */
    public void setDebugActive(boolean debugActive) {
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }
}
