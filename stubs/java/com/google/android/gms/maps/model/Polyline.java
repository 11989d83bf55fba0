// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps): a line kept in
// memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Object> shapes;
    private final PolylineOptions options;

    public Polyline(List<Object> shapes, PolylineOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    /**
     * Returns the stored list itself; the Maps SDK returns a snapshot copy.
     */
    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public void setColor(int color) {
        options.color = color;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public void setZIndex(float zIndex) {
        options.zIndex = zIndex;
    }

    public void remove() {
        shapes.remove(this);
    }
}
