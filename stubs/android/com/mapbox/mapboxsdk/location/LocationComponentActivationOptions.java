// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): the location component's activation options.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public static class Builder {
        /**
         * Ignores context and style, which the SDK's options keep.
         */
        public Builder(Context context, Style style) {
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
