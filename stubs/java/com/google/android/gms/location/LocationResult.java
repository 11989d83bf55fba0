// Stand-in for com.google.android.gms.location.LocationResult (Google Play services location).
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    /**
     * Holds one fix; getLocations is absent here.
     */
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
