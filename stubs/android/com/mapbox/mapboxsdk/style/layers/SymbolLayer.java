// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): a symbol layer; it keeps its source and properties.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;

public class SymbolLayer {
    private final String layerId;
    private final String sourceId;
    private final HashMap<String, Object> properties = new HashMap<>();

    public SymbolLayer(String layerId, String sourceId) {
        this.layerId = layerId;
        this.sourceId = sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property.value);
        }
        return this;
    }
}
