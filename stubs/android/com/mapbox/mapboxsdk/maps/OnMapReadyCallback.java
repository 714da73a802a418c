// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the map-ready callback.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
