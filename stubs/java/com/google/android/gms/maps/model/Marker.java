// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker kept in
// memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> shapes;
    private final MarkerOptions options;

    public Marker(List<Object> shapes, MarkerOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public float getAlpha() {
        return options.alpha;
    }

    public void setAlpha(float alpha) {
        options.alpha = alpha;
    }

    public void setAnchor(float u, float v) {
        options.anchorU = u;
        options.anchorV = v;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
    }

    public void remove() {
        shapes.remove(this);
    }
}
