// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, Projection.clampZoom(current.zoom + amount), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, Projection.clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    /**
     * The bounds fill the map less the padding on each side; the camera turns north-up and flat.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                // Bounds across the 180th meridian give east below west here, so the span is
                // floored at 1e-9 and the zoom clamps to 21, where Play services spans the short
                // way across.
                double west = Projection.worldX(bounds.southwest.longitude, 0), east = Projection.worldX(bounds.northeast.longitude, 0);
                double north = Projection.worldY(bounds.northeast.latitude, 0), south = Projection.worldY(bounds.southwest.latitude, 0);
                double zoomX = log2(Math.max(1, width - 2 * padding) / Math.max(east - west, 1e-9));
                double zoomY = log2(Math.max(1, height - 2 * padding) / Math.max(south - north, 1e-9));
                LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2, 0);
                return new CameraPosition(center, Projection.clampZoom((float) Math.min(zoomX, zoomY)), 0, 0);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
