// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): a map style; it keeps its URI, layers and images.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Style {
    private final String uri;
    private final List<SymbolLayer> layers;
    private final HashMap<String, Bitmap> images = new HashMap<>();

    Style(Builder builder) {
        uri = builder.uri;
        layers = new ArrayList<>(builder.layers);
    }

    /**
     * The sdf flag is ignored here; in the SDK it marks an image the icon color can tint.
     */
    public void addImage(String name, Bitmap image, boolean sdf) {
        images.put(name, image);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    public static class Builder {
        private String uri;
        private final List<SymbolLayer> layers = new ArrayList<>();

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder withLayer(SymbolLayer layer) {
            layers.add(layer);
            return this;
        }
    }
}
