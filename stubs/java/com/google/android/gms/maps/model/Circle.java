// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services maps): a circle kept in
// memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> shapes;
    private final CircleOptions options;

    public Circle(List<Object> shapes, CircleOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public void remove() {
        shapes.remove(this);
    }
}
