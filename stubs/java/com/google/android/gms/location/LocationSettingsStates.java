// Stand-in for com.google.android.gms.location.LocationSettingsStates (Google Play services location).
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
