// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): turns the current
// camera of a stand-in GoogleMap into the next one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
