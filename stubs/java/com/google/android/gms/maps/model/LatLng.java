// Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps), which cannot run here.
// android-maps-utils links against it: it reads the two fields and calls the constructor.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
