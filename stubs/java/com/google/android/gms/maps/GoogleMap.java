// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps), which cannot run here:
// markers, lines, circles, overlays, camera, traffic and map type are kept in memory; nothing is drawn.
// A camera change reaches the camera listener at once (the real map calls it when the move ends).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final MapView view;
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnCameraChangeListener cameraListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Padding is ignored, so the projection and bounds fits use the whole view, unlike Play
     * services, where padding shifts the map's center.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * Only recorded: no location dot and no permission check, while Play services throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * An unmeasured view counts as 480 by 800 pixels, so newLatLngBounds works before layout,
     * where Play services throws IllegalStateException.
     */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : 480;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : 800;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        if (cameraListener != null) cameraListener.onCameraChange(camera);
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, with no animation steps.
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(shapes, options);
        shapes.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(shapes, options);
        shapes.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(shapes, options);
        shapes.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(shapes, options);
        shapes.add(overlay);
        return overlay;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /**
     * A tap or long press on the map view, at a view pixel.
     */
    void touch(android.graphics.Point point, boolean longPress) {
        LatLng location = getProjection().fromScreenLocation(point);
        if (longPress) {
            if (longClickListener != null) longClickListener.onMapLongClick(location);
        } else if (clickListener != null) {
            clickListener.onMapClick(location);
        }
    }
}
