// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Play services maps): an image kept
// in memory by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<Object> shapes;
    private final GroundOverlayOptions options;

    public GroundOverlay(List<Object> shapes, GroundOverlayOptions options) {
        this.shapes = shapes;
        this.options = options;
    }

    public void remove() {
        shapes.remove(this);
    }
}
