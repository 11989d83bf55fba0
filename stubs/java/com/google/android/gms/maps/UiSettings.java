// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps): the flags the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled = true, myLocationButtonEnabled = true, compassEnabled = true;
    boolean zoomControlsEnabled, allGesturesEnabled = true;

    /**
     * Setters only store flags here; real UiSettings applies each to the map.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
