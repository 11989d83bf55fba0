/*
 * Adapts a GoogleMap and the Play services location client to the app's MapRenderer abstraction.
 * It converts between the app's location types and LatLng, draws routes, markers, arrows, circles
 * and overlays, and forwards taps, camera moves, location fixes and connection problems to the
 * object returned by getMap(). The constructor configures the map, connects the API client and
 * installs the map listeners; onConnected then starts high-accuracy updates, which arrive in
 * onLocationChanged. Each drawn map object is stored in the tag of its app object (Marker in
 * IMarker, RoutePolylines in IRoute, Polyline and GroundOverlay in arrows), so later calls can
 * restyle, move or remove it. GPS checks, address lookup and direction fetches are asynchronous
 * and report through callbacks.
 */
package com.welvozo.api.renderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.welvozo.api.map.base.Arrow;
import com.welvozo.api.map.base.Direction;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.MapRenderer;
import com.welvozo.api.map.base.Place;
import com.welvozo.api.map.base.Route;
import com.welvozo.api.map.base.Track;
import com.welvozo.api.map.base.View;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.handlers.ICheckGpsStatus;
import com.welvozo.api.map.handlers.IDirectionHandler;
import com.welvozo.api.map.handlers.IGpsAskResult;
import com.welvozo.api.map.interfaces.IArrow;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMarker;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.api.map.interfaces.ITrack;
import com.welvozo.api.map.interfaces.IView;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.InitFlag;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.route.DirectionFinder;
import com.welvozo.route.DirectionsRoute;
import com.welvozo.route.RouteResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoogleMapRenderer extends MapRenderer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Base tap distance for hitting a route; onMapClick divides it by the current zoom, so at zoom
     * 14 a tap within 50 meters of a route counts.
     */
    private final double tapTolerance = 700;
    private GoogleMap googleMap;
    public AppController app;
    /**
     * Kept current by the camera-change listener and read by the tap handler, so tap tolerance
     * follows the zoom the user sees.
     */
    private CameraPosition cameraPosition;
    public GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * The one availability callback registered by checkGps; checkGps and disconnect both remove it
     * from the client.
     */
    LocationCallback locationCallback = null;
    /**
     * Arrows currently drawn; drawArrow adds to it and removeArrow takes entries out after
     * removing their map objects.
     */
    List<IArrow> arrows = new ArrayList<>();
    /**
     * Static, so a width set through setRouteDefaultWidth applies to every renderer instance and
     * to routes drawn afterwards.
     */
    private static float routeWidth = 16;
    /**
     * Start of the 30-second window checkGps allows; askGps resets it when the location settings
     * check succeeds.
     */
    Date gpsRequestTime = new Date();
    private int gpsAttempts = 0;
    DirectionFinder directionFinder;
    /**
     * True while an address lookup is pending; cleared only by whichever of result, cancellation
     * or timeout delivers first.
     */
    private boolean addressLookupBusy = false;
    private Geocoder geocoder;

    /**
     * Scales by screen density, e.g. 16 dp on a density of 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }


    /**
     * app must be assigned before initMap, because initMap connects, and connect uses app
     * for logging and as the Context of the API client.
     */
    public GoogleMapRenderer(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Uses 16 dp padding on every side, so camera fits and controls keep clear of the map
        // edges.
        final int padding = Math.round(dpToPx(WelvozoApplication.getInstance(), 16));
        this.googleMap.setPadding(padding, padding, padding, padding);
        // Geocoder results come back in the Persian ("fa") locale.
        geocoder = new Geocoder(WelvozoApplication.getInstance(), new Locale("fa"));
        app = WelvozoApplication.getInstance();

        initMap();
        setupMapListeners();
    }

    /**
     * An unselected route is opaque grey whatever alpha is passed. A selected one takes an RGB by
     * its index, with alpha already shifted into the top byte by styleRoute and added on; e.g.
     * index 0 with 0x50000000 gives 0x50119E5A. Indexes past 2 reuse the index-0 color.
     */
    private int routeColor(IRoute route, int alpha) {
        int color = 0xFFB6B6B6;
        if (route.isSelected()) {
            switch (route.getIndex()) {
                case 0:
                    color = 0x00119E5A + alpha;
                    break;
                case 1:
                    color = 0x007929FF + alpha;
                    break;
                case 2:
                    color = 0x00FF2979 + alpha;
                    break;
                default:
                    color = 0x00119E5A + alpha;
            }
        }
        return color;
    }

    /**
     * Returns null for a null response. Otherwise each response route becomes a Route numbered by
     * its order, starting at 0, which routeColor later uses to pick the color. The duration and
     * distance text come from the first leg, so each route needs at least one leg; the duration
     * value is the route's own.
     */
    public static Direction toDirection(RouteResponse response) {
        Direction direction = null;
        if (response != null) {
            List<IRoute> routes = new ArrayList<>();

            int index = 0;
            for (DirectionsRoute directionsRoute : response.getRoutes()) {
                List<ILocation> locations = new ArrayList<>();
                for (int i = 0; i < directionsRoute.getPolyline().size(); i++) {
                    LatLng latLng = directionsRoute.getPolyline().get(i);
                    locations.add(LogicLocation.create(latLng.latitude, latLng.longitude));
                }
                Route route = new Route(index, locations, directionsRoute.getLegs(), directionsRoute.getLegs().get(0).getDurationText(), directionsRoute.getDurationValue(),
                        directionsRoute.getLegs().get(0).getDistanceText(),
                        directionsRoute.getSummary());
                routes.add(route);
                index++;
            }
            direction = new Direction(routes, response.getJson());
        }
        return direction;
    }

    /**
     * Keeps the current bearing and tilt; only target and zoom change.
     */
    private CameraUpdate cameraUpdateAt(ILocation location, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom);

    }

    /**
     * Sets every camera field at once, so bearing and tilt are replaced, not kept.
     */
    private CameraUpdate cameraUpdateFull(ILocation location, float bearing, float zoom, float tilt) {
        CameraPosition position = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).bearing(bearing).tilt(tilt).zoom(zoom).build();
        return CameraUpdateFactory.newCameraPosition(position);
    }


    public static LatLng toLatLng(ILocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private List<LatLng> routeLatLngs(IRoute route) {
        List<LatLng> latLngs = new ArrayList<>();
        for (ILocation location : route.getLocations()) {
            latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return latLngs;
    }

    public static List<LatLng> toLatLngList(List<ILocation> logicLocations) {
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < logicLocations.size(); i++) {
            latLngs.add(toLatLng(logicLocations.get(i)));
        }
        return latLngs;
    }

    /**
     * startConnection uses app, which the constructor assigns before calling here. The camera
     * position is cached so the tap handler has a zoom before the first camera change arrives.
     */
    private void initMap() {
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        startConnection();
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        cameraPosition = googleMap.getCameraPosition();
    }

    @Override
    public void zoomIn() {
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        googleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * attemptNo is the attempt number. It is only logged, except for the sentinel -500, which reports
     * success. Any previous availability callback is removed first, so only one is ever
     * registered. The method re-enters itself from onLocationAvailability until the location
     * becomes available, 30 seconds pass since gpsRequestTime, or the client is not connected.
     */
    private void checkGps(final long attemptNo, final ICheckGpsStatus callback) {
        // Unregisters any callback from an earlier call before a new one is made, so one check
        // never leaves two listeners active.
        if (apiClient != null && locationCallback != null)
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        app.logDebug("attempt no to find gps", attemptNo, this);
        if (attemptNo == -500) {
            //gps detected
            callback.gpsDetected();
        } else {

            Date now = new Date();
            // Elapsed time since askGps last reset gpsRequestTime; e.g. 31 000 ms is past the 30
            // 000 ms limit and reports a timeout.
            long timeDifference = now.getTime() - gpsRequestTime.getTime();
            app.logDebug("time difference", timeDifference, TimeUnit.SECONDS.toMillis(30), this);
            if (timeDifference > TimeUnit.SECONDS.toMillis(30)) {
                //timeout occurred
                callback.noGpsAvailable("Timeout");
            } else {

                if (apiClient != null && apiClient.isConnected()) {

                    // Each availability report either finishes the check with the -500 sentinel or
                    // runs checkGps again with the same attempt number, which then rechecks the
                    // timeout and registers a fresh callback.
                    locationCallback =
                            new LocationCallback() {
                                @Override
                                public void onLocationAvailability(LocationAvailability locationAvailability) {
                                    super.onLocationAvailability(locationAvailability);
                                    if (locationAvailability.isLocationAvailable()) {
                                        checkGps(-500, callback);
                                        try {
                                            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        checkGps(attemptNo, callback);
                                    }
                                }

                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    super.onLocationResult(locationResult);
                                }
                            };

                    // A null looper makes the client deliver callbacks on the calling thread's
                    // looper.
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationCallback, null);

                } else {
                    callback.noGpsAvailable("Not connected");
                }

            }

        }

    }


    /**
     * Draws the arrow shaft: white, 8 px wide, with z-index 100 so it sits above routes, which use
     * 0 or 1.
     */
    private Polyline drawPolyline(List<ILocation> routeLocations) {
        PolylineOptions options = new PolylineOptions();
        for (ILocation location : routeLocations) {
            options.add(toLatLng(location));
        }

        return googleMap.addPolyline(options.color(Color.WHITE).zIndex(100f).width(8f));
    }

    private void setupMapListeners() {
        // Routes are checked from last to first, so where routes overlap the one later in the list
        // wins. A hit redraws any selected route as unselected, selects the tapped one, pulses it
        // and reports a route click; otherwise the tap is reported as a plain click.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //if route click happens
                if (getMap().getCurrentDirection() != null)
                    for (int i = getMap().getCurrentDirection().getRoutes().size() - 1; i >= 0; i--) {
                        IRoute route = getMap().getCurrentDirection().getRoutes().get(i);
                        // Tolerance shrinks as zoom grows: 700 / 10 = 70 meters at zoom 10, 700 /
                        // 20 = 35 meters at zoom 20.
                        if (PolyUtil.isLocationOnEdge(latLng, routeLatLngs(route), false, tapTolerance / cameraPosition.zoom)) {
                            //route was clicked
                            //deselect all routes and select the one clicked
                            for (IRoute directionRoute : getMap().getCurrentDirection().getRoutes()) {
                                if (directionRoute.isSelected()) {
                                    //deselect
                                    directionRoute.deselect();
                                    drawRoute(directionRoute);
                                }
                            }
                            route.select();
                            pulsateRoute(route);
                            getMap().onRouteClick(LogicLocation.create(latLng.latitude, latLng.longitude, 0f), route);
                            return;
                        }

                    }
                //route was not clicked
                getMap().onClick(LogicLocation.create(latLng.latitude, latLng.longitude, 0f));

            }
        });
        // Same selection steps as a tap, but the tolerance is ten times a resource dimension, and
        // a long press with no direction or off every route reports nothing.
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (getMap().getCurrentDirection() == null)
                    return;
                for (int i = getMap().getCurrentDirection().getRoutes().size() - 1; i >= 0; i--) {
                    IRoute route = getMap().getCurrentDirection().getRoutes().get(i);
                    if (PolyUtil.isLocationOnEdge(latLng, routeLatLngs(route), false, 10 * ((Context) app).getResources().getDimension(com.app.resources.AppResources.dimen._200sdp))) {
                        //route was clicked
                        //deselect all routes and select the one clicked
                        for (IRoute directionRoute : getMap().getCurrentDirection().getRoutes()) {
                            if (directionRoute.isSelected()) {
                                //deselect
                                directionRoute.deselect();
                                drawRoute(directionRoute);
                            }
                        }
                        route.select();
                        pulsateRoute(route);
                        getMap().onRouteLongClick(LogicLocation.create(latLng.latitude, latLng.longitude, 0f), route);
                        return;
                    }

                }
            }
        });
        // Refreshes the cached position first, so a tap right after the move uses the new zoom,
        // then reports the view as target, bearing, tilt and zoom.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                GoogleMapRenderer.this.cameraPosition = cameraPosition;
                IView view = View.create(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.bearing, cameraPosition.tilt, cameraPosition.zoom);
                getMap().onViewChange(view);
            }
        });
    }


    private void startConnection() {
        connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Registers this renderer as the LocationListener, so fixes arrive in onLocationChanged at
        // the interval set in connect.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The suspension cause code is appended to the message, e.g. "connection suspended::2".
        getMap().noGpsAvailable("connection suspended::" + cause);

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The location client fails to connect when Google Play services is missing or outdated.
        WelvozoApplication.getInstance().createDialogFragment(DialogType.GoogleServicesVersionCheck);
        // The Google Play services dialog is shown whether or not a result is given; only the
        // message differs.
        if (connectionResult != null)
            getMap().noGpsAvailable(connectionResult.toString());
        else
            getMap().noGpsAvailable("No connectionResult available");

    }

    @Override
    public void onLocationChanged(Location location) {
        // Passes bearing, speed and accuracy along with the position, for consumers that need
        // direction or fix quality.
        getMap().onMyLocationChange(LogicLocation.create(location.getLatitude(), location.getLongitude(), location.getBearing(), location.getSpeed(), location.getAccuracy()));
    }


    /**
     * The alpha from 0 to 255 is moved into the color's top byte by multiplying by 0x1000000, e.g.
     * 80 becomes 0x50000000. On the first call the route gets a grey outline 8 px wider than
     * routeWidth (24 px with the default 16) under a colored line; later calls only change z-index
     * and inner color. Routes with fewer than two points are not drawn and get no tag.
     */
    private void styleRoute(IRoute route, int alpha) {
        int alphacolor = alpha * 0x1000000;
        if (route.getLocations().size() >= 2) {
            if (route.getTag() != null && route.getTag() instanceof RoutePolylines) {
                RoutePolylines polylines = (RoutePolylines) route.getTag();
                // Selected routes are raised to z-index 1 so they draw over unselected ones at 0.
                polylines.get(0).setZIndex(route.isSelected() ? 1f : 0f);
                polylines.get(1).setZIndex(route.isSelected() ? 1f : 0f);
                polylines.get(1).setColor(routeColor(route, alphacolor));
            } else {
                RoutePolylines polylines = new RoutePolylines();
                polylines.add(googleMap.addPolyline(new PolylineOptions().addAll(routeLatLngs(route)).color(0xFF989898).width(8 + routeWidth)));
                polylines.add(googleMap.addPolyline(new PolylineOptions().addAll(routeLatLngs(route)).color(routeColor(route, alphacolor)).width(routeWidth)));
                route.setTag(polylines);

            }
        }
    }

    @Override
    public boolean isTrafficEnabled() {
        return googleMap.isTrafficEnabled();
    }

    @Override
    public void addMarker(IMarker marker) {
        // Fades the marker in over 500 ms.
        addMarker(marker, 500);
    }

    @Override
    public void addMarker(IMarker marker, int duration) {
        // The hue is used only by the default icon branch below; types with their own icon ignore
        // it.
        float markerHue = 0;

        switch (marker.getMarkerType()) {
            case Red:
                markerHue = BitmapDescriptorFactory.HUE_RED;
                break;
            case Yellow:
                markerHue = BitmapDescriptorFactory.HUE_YELLOW;
                break;
            case Cyan:
                markerHue = BitmapDescriptorFactory.HUE_CYAN;
                break;
            case Magenta:
                markerHue = BitmapDescriptorFactory.HUE_MAGENTA;
                break;
            case Orange:
                markerHue = BitmapDescriptorFactory.HUE_ORANGE;
                break;
            case Azure:
                markerHue = BitmapDescriptorFactory.HUE_AZURE;
                break;
            case Blue:
                markerHue = BitmapDescriptorFactory.HUE_BLUE;
                break;
            case Green:
                markerHue = BitmapDescriptorFactory.HUE_GREEN;
                break;
            case Rose:
                markerHue = BitmapDescriptorFactory.HUE_ROSE;
                break;
            case Violet:
                markerHue = BitmapDescriptorFactory.HUE_VIOLET;
                break;
        }
        BitmapDescriptor icon;
        switch (marker.getMarkerType()) {
            case Cab:
                icon = BitmapDescriptorFactory.fromResource(com.app.resources.AppResources.drawable.ic_cab);
                break;
            case Passenger:
                icon = BitmapDescriptorFactory.fromResource(com.app.resources.AppResources.drawable.ic_passenger);
                break;
            case Source:
                icon = BitmapDescriptorFactory.fromResource(com.app.resources.AppResources.mipmap.pin_source);
                break;
            case Destination:
                icon = BitmapDescriptorFactory.fromResource(com.app.resources.AppResources.mipmap.pin_seek);
                break;
            // Builds a bubble bitmap from the marker's text, so a change of text needs the marker
            // added again.
            case Tooltip:
                IconGenerator iconGenerator = new IconGenerator((Context) app);
                Bitmap iconBitmap = iconGenerator.makeIcon(marker.getText());
                icon = BitmapDescriptorFactory.fromBitmap(iconBitmap);
                break;
            default:
                icon = BitmapDescriptorFactory.defaultMarker(markerHue);
                break;
        }
        ILocation location = marker.getLocation();

        // Starts invisible with its anchor at 5.5 icon heights, so the icon first shows well above
        // its point and drops onto it as the animation runs.
        final Marker gmsMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                .alpha(0f).anchor(0.5f, 5.5f).rotation(location.getBearing()).icon(icon));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                gmsMarker.setAlpha(value);
                // The anchor falls from 6 at value 0 to 1 at value 1, e.g. 3.5 halfway, while the
                // alpha rises in step.
                gmsMarker.setAnchor(0.5f, 1 + (1 - value) * 5);
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
        // The tag is how removeMarker and animateMarker find the map marker later.
        marker.setTag(gmsMarker);
    }

    @Override
    public void removeMarker(IMarker marker) {
        // Markers with no Marker tag, such as ones never passed to addMarker, are ignored.
        if (marker != null && marker.getTag() != null && marker.getTag() instanceof Marker) {
            final Marker gmsMarker = (Marker) marker.getTag();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    gmsMarker.setAlpha(value);
                    // The anchor goes from 0.5 at full opacity to 1.5 when faded, so the icon
                    // moves down while it fades.
                    gmsMarker.setAnchor(0.5f, 1 - value + 0.5f);
                    // the marker is removed once it has faded out completely
                    if (value == 0) {
                        gmsMarker.remove();
                    }
                }
            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }
    }

    @Override
    public void animateMarker(IMarker marker, ILocation location) {
        animateMarker(marker, location, 500);
    }

    /**
     * Interpolates latitude, longitude and bearing linearly over the duration, with no
     * interpolator set. Bearings interpolate numerically, so going from 350 to 10 passes through
     * 180. The marker's logical location is replaced each frame with its id and title kept, so a
     * later call starts from the last position reached.
     */
    @Override
    public void animateMarker(final IMarker marker, final ILocation newLocation, int duration) {
        if (marker != null && marker.getTag() != null && marker.getTag() instanceof Marker) {
            final Marker gmsMarker = (Marker) marker.getTag();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setDuration(duration);
            final double startLat = marker.getLocation().getLatitude();
            final double startLng = marker.getLocation().getLongitude();
            final double endLat = newLocation.getLatitude();
            final double endLng = newLocation.getLongitude();

            final long markerId = marker.getLocation().getId();
            final String markerTitle = marker.getLocation().getTitle();
            final float startBearing = marker.getLocation().getBearing();
            final float endBearing = newLocation.getBearing();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();
                    double newLat = startLat + (endLat - startLat) * value;
                    double newLng = startLng + (endLng - startLng) * value;
                    float bearing = startBearing + (endBearing - startBearing) * value;
                    marker.setLocation(LogicLocation.create(markerId, markerTitle, newLat, newLng, bearing));
                    gmsMarker.setRotation(bearing);
                    gmsMarker.setPosition(new LatLng(newLat, newLng));
                }
            });
            valueAnimator.start();

        }
    }

    @Override
    public void moveTo(ILocation location, float zoom) {
        // A null location is logged and the camera stays where it is.
        if (isNullLocation(location))
            return;
        googleMap.moveCamera(cameraUpdateAt(location, zoom));
    }

    @Override
    public void animateTo(ILocation location, float zoom) {
        if (isNullLocation(location))
            return;
        googleMap.animateCamera(cameraUpdateAt(location, zoom));
    }

    @Override
    public void animateTo(ILocation location, float bearing, float zoom, float tilt) {
        if (isNullLocation(location))
            return;
        googleMap.animateCamera(cameraUpdateFull(location, bearing, zoom, tilt));
    }

    @Override
    public boolean cancelDirectionFinder() {
        // Returns false when no direction request has been made yet.
        if (directionFinder != null)
            return directionFinder.cancel();
        return false;
    }

    private boolean isNullLocation(ILocation location) {
        if (location == null) {
            Log.w("GEOAPP", "Location unknown");
            return true;
        }
        return false;
    }

    @Override
    public GroundOverlay drawImageOverlay(BitmapDescriptor image, float height, float width, ILocation loc) {
        // Width and height are in meters. Z-index 99999 puts the overlay above routes, circles,
        // arrow shafts and arrow heads.
        GroundOverlayOptions options = new GroundOverlayOptions().image(image).position(toLatLng(loc), width, height).zIndex(99999f);
        return googleMap.addGroundOverlay(options);
    }

    @Override
    public void removeImageOverlay(Object overlay) {
        if (overlay != null && overlay instanceof GroundOverlay)
            ((GroundOverlay) overlay).remove();
    }

    @Override
    public Polyline drawArrow(int pathIndex, IRoute route, float arrowLengthInMeters) {
        if (pathIndex <= 0 || pathIndex + 1 >= route.getLocations().size()) {
            return null;
        }
        List<ILocation> arrowLocations = new ArrayList<>();


        ILocation currentLocation = route.getLocations().get(pathIndex);

        // If no earlier point is half the length away, start stays 0 and the shaft begins at the
        // route's first point.
        int start = 0;
        //finding the points for first arrow point
        for (int i = pathIndex; i > 0; i--) {
            ILocation iteratingLocation = route.getLocations().get(i);
            // The point at pathIndex itself is zero meters away, so the scan always passes it and
            // looks further back. The first point at least half the length away adds the midpoint
            // between it and the next point as the arrow's tail; e.g. with 30 m, that is the first
            // point 15 m or more away.
            if (distanceBetween(currentLocation, iteratingLocation).getLength() < arrowLengthInMeters / 2f) {
                continue;
            } else {
                arrowLocations.add(getMap().getMiddlePoint(route.getLocations().get(i), route.getLocations().get(i + 1)));
                start = i + 1;
                break;
            }
        }

        for (int i = start; i < pathIndex; i++) {
            arrowLocations.add(route.getLocations().get(i));
        }
        //adding the central point
        arrowLocations.add(currentLocation);

        for (int j = pathIndex; j < route.getLocations().size(); j++) {
            ILocation iteratingLocation = route.getLocations().get(j);
            // Forward points closer than half the length become part of the shaft. The first point
            // beyond it adds the midpoint with its predecessor and ends the shaft there, which is
            // where the head goes.
            if (distanceBetween(currentLocation, iteratingLocation).getLength() < arrowLengthInMeters / 2f) {
                arrowLocations.add(iteratingLocation);
            } else {
                arrowLocations.add(getMap().getMiddlePoint(route.getLocations().get(j), route.getLocations().get(j - 1)));
                break;
            }
        }

        Polyline polylineTag = drawPolyline(arrowLocations);
        // Removes the oldest arrow when two are already drawn, so at most two arrows stay on
        // screen after this one is added.
        if (arrows != null && arrows.size() > 1) {
            removeArrow(arrows.get(0));
        }
        Arrow arrow = Arrow.create(arrowLocations);
        arrows.add(arrow);
        // The head is a 10 m by 10 m ground overlay at the shaft's last point, with z-index 200 so
        // it covers the shaft.
        GroundOverlayOptions options = new GroundOverlayOptions().image(arrow.getArrowHead().getHeadBitmapDescriptor())
                .position(toLatLng(arrowLocations.get(arrowLocations.size() - 1)), 10f, 10f).zIndex(200f);
        arrow.setDrawnPolylineTag(polylineTag);
        GroundOverlay drawnArrowHead = googleMap.addGroundOverlay(options);
        arrow.getArrowHead().setDrawnArrowHead(drawnArrowHead);
        return polylineTag;

    }

    @Override
    public Polyline drawArrow(ILocation location, IRoute route) {
        // Finds the first route point whose coordinates exactly equal the given location and draws
        // a 30 m arrow there. It returns null when no point matches or the match is at either end
        // of the route.
        int index = -1;
        for (int i = 0; i < route.getLocations().size(); i++) {
            ILocation routeLocation = route.getLocations().get(i);
            if (location.getLongitude() == routeLocation.getLongitude() && location.getLatitude() == routeLocation.getLatitude()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return drawArrow(index, route, 30f);
        }
        return null;
    }

    @Override
    public Circle drawCircle(ILocation location, double radius, int fillColor, float strokeWidth, int strokeColor) {
        // Circles use z-index 10, above routes (0 or 1) but below arrow shafts (100).
        return googleMap.addCircle(new CircleOptions().center(toLatLng(location)).radius(radius).fillColor(fillColor).zIndex(10f).strokeColor(strokeColor).strokeWidth(strokeWidth));
    }

    @Override
    public void animateTo(List<ILocation> locations, int padding) {
        // An empty list makes LatLngBounds.Builder.build throw IllegalStateException, so callers
        // must pass at least one location.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < locations.size(); i++) {
            builder.include(toLatLng(locations.get(i)));
        }
        LatLngBounds bounds = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @Override
    public void drawRoute(IRoute route) {
        // Draws at alpha 80, so a selected route's color is partly transparent; pulsateRoute later
        // takes it to full opacity.
        styleRoute(route, 80);
    }

    @Override
    public void removeRoute(IRoute route) {
        // Removes both polylines from the map; the tag still holds them afterwards.
        if (route != null && route.getTag() != null && route.getTag() instanceof RoutePolylines) {
            for (Polyline polyline : ((RoutePolylines) route.getTag())) {
                polyline.remove();
            }
        }
    }

    @Override
    public void pulsateRoute(final IRoute route) {
        // Restyles the route on every frame, with alpha rising from 0 to 255 over 350 ms, so a
        // selected route fades in and ends fully opaque.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                styleRoute(route, alpha);
            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.start();
    }

    @Override
    public void removeArrows() {
        if (arrows != null) {
            // removeArrow takes the head out of the list on each pass, so the loop ends once every
            // arrow is removed.
            while (!arrows.isEmpty()) {
                removeArrow(arrows.get(0));
            }
        }
    }

    @Override
    public void removeArrow(IArrow arrow) {
        if (arrow != null) {
            if (arrow.getArrowHead() != null) {
                arrow.getArrowHead().remove();
                // Removes the ground overlay placed by drawArrow in addition to the head's own
                // remove.
                if (arrow.getArrowHead().getDrawnArrowHead() != null && arrow.getArrowHead().getDrawnArrowHead() instanceof GroundOverlay) {
                    ((GroundOverlay) arrow.getArrowHead().getDrawnArrowHead()).remove();
                }
            }
            if (arrow.getDrawnPolylineTag() != null && arrow.getDrawnPolylineTag() instanceof Polyline) {
                ((Polyline) arrow.getDrawnPolylineTag()).remove();
            }
            arrows.remove(arrow);
        }
    }

    @Override
    public void setMapEnabled(boolean enabled) {
        // Disabling also sets map type NONE, which hides the tiles. Enabling always goes back to
        // NORMAL, so an earlier satellite setting is not restored.
        UiSettings settings = googleMap.getUiSettings();
        settings.setAllGesturesEnabled(enabled);
        if (enabled) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        }
    }

    @Override
    public void setRouteDefaultWidth(float width) {
        // Routes already drawn keep their width, because styleRoute only resizes when it first
        // creates the polylines.
        routeWidth = width;
    }

    @Override
    public void setTraffic(Boolean isTrafficEnabled) {
        googleMap.setTrafficEnabled(isTrafficEnabled);
    }

    @Override
    public ITrack getMyTrack() {
        // Returns null when the last fix is more than 20 seconds old by elapsed realtime, e.g. 25
        // s. The track's timestamp is the current time, not the time of the fix.
        Location location = getLastLocation();
        if (location != null) {
            double timeElapsed = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1E9;
            if (timeElapsed > 20) {
                return null;
            }
            Date now = new Date();
            return Track.create(location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getBearing(), now.getTime());
        }
        return null;
    }

    @Override
    public ILocation getMyLocation() {
        // Null whenever getMyTrack finds no fix or a fix older than 20 seconds.
        ITrack track = getMyTrack();
        return track == null ? null : track.getLocation();
    }

    @Override
    public void getLocationAddress(ILocation referenceLocation, final IAddressCallback callback) {
        // Only one lookup runs at a time; a call made while one is pending returns with no
        // callback at all.
        if (addressLookupBusy)
            return;
        addressLookupBusy = true;

        if (referenceLocation == null) {
            // A null location is replaced by a titled placeholder at 0,0, so the geocoder and the
            // fallback both have something to work with.
            referenceLocation = LogicLocation.create("\u0645\u06a9\u0627\u0646 \u0634\u0645\u0627", 0d, 0d, 0f);
        }
        // The fallback name is the title, else the address, else the location's formatted string.
        String title = referenceLocation.getTitle();
        if (title == null || title.trim().equals(""))
            title = referenceLocation.getAddress();

        final IPlace fallbackPlace = Place.create(title == null || title.trim().equals("") ? referenceLocation.toFormattedString() : title, "", "", "", referenceLocation.getLatitude(), referenceLocation.getLongitude(), false);
        // The task result, its cancellation and the 5-second timer all check this flag, so the
        // callback runs exactly once and the busy flag is cleared by whichever comes first.
        final InitFlag initFlag = new InitFlag();
        AsyncTask<ILocation, Void, IPlace> task = new AsyncTask<ILocation, Void, IPlace>() {
            @Override
            protected IPlace doInBackground(ILocation... params) {
                return lookup(params);
            }

            @Override
            protected void onPostExecute(IPlace iPlace) {
                deliver(iPlace);
            }

            @Override
            protected void onCancelled() {
                if (!initFlag.isInitialized()) {
                    initFlag.setInitialized();
                    addressLookupBusy = false;
                    callback.onAddress(fallbackPlace);
                }
            }

            IPlace lookup(ILocation... referenceLocations) {
                IPlace place = fallbackPlace;
                try {
                    List<Address> addresses;
                    ILocation updatedLocation = referenceLocations[0];
                    // Asks for one result; an empty list or any exception, such as a missing
                    // geocoding service, yields the fallback place.
                    addresses = geocoder.getFromLocation(updatedLocation.getLatitude(), updatedLocation.getLongitude(), 1);

                    if (addresses.size() > 0) {
                        StringBuilder address = new StringBuilder();
                        Address updatedAddress = addresses.get(0);
                        // Only the first address line is used; an address with no lines gives an
                        // empty place name.
                        if (updatedAddress.getMaxAddressLineIndex() >= 0)
                            address.append(updatedAddress.getAddressLine(0));

                        place = Place.create(address.toString(),
                                updatedAddress.getCountryName(),
                                updatedAddress.getAdminArea(),
                                updatedAddress.getLocality(),
                                updatedLocation.getLatitude(), updatedLocation.getLongitude(),
                                false);

                    } else {
                        place = fallbackPlace;
                    }
                } catch (Exception e) {
                    place = fallbackPlace;
                }
                return place;
            }

            void deliver(IPlace place) {
                if (!initFlag.isInitialized()) {
                    initFlag.setInitialized();
                    addressLookupBusy = false;
                    callback.onAddress(place);
                }
            }
        };
        // If the geocoder has not answered within 5 seconds, the fallback is delivered and a later
        // result is dropped. The Handler is tied to the calling thread's looper, so the caller
        // needs one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!initFlag.isInitialized()) {
                    initFlag.setInitialized();
                    addressLookupBusy = false;
                    callback.onAddress(fallbackPlace);
                }
            }
        }, 5000);
        task.execute(referenceLocation);
    }

    @Override
    public boolean isSatelliteView() {
        // Only MAP_TYPE_SATELLITE counts as satellite; hybrid, terrain and none all report false.
        switch (googleMap.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                return false;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return true;
        }
        return false;
    }

    @Override
    public void setSatelliteView(boolean isSatellite) {
        if (isSatellite) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void getDirections(ILocation source, ILocation destination, IDirectionHandler directionHandler) {
        // Alternative routes are included by default.
        getDirections(source, destination, directionHandler, true);
    }

    @Override
    public void getDirections(ILocation source, ILocation destination, final IDirectionHandler directionHandler, boolean includeAlternatives) {

        // Requests routes in Persian ("fa"). The finder is kept in a field so
        // cancelDirectionFinder can stop it.
        directionFinder = new DirectionFinder(googleMap, toLatLng(source), toLatLng(destination), "fa");
        directionFinder.setListener(new DirectionFinder.DirectionListener() {
            @Override
            public void onResponse(RouteResponse response) {
                // Hides the loading indicator before converting, so it goes away even if the
                // handler or the conversion throws.
                app.hideLoading();
                Direction direction = toDirection(response);
                directionHandler.onDirection(direction);
            }
        });
        directionFinder.setAlternatives(includeAlternatives);

    }


    @Override
    public void disconnect() {
        try {

            // Does nothing when the client is missing or not connected. Any exception is printed
            // and not rethrown.
            if (apiClient != null && apiClient.isConnected()) {
                app.logDebug("disconnect");
                if (locationCallback == null)
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                        }
                    });
                else LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
                apiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void connect() {
        app.logDebug("connect");
        // The client is built once, lazily, with app as its Context, and reconnected later if it
        // has dropped. The connection completes asynchronously through onConnected or
        // onConnectionFailed.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder((Context) app)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).
                            build();
            apiClient.connect();
        } else if (!apiClient.isConnected())
            apiClient.connect();
        // High-accuracy updates every 100 ms; onConnected, askGps and checkGps all use this
        // request.
        if (locationRequest == null)
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(100L);

    }


    @Override
    public Direction getSavedDirection(String json) {
        // Rebuilds a Direction from JSON stored earlier, through the same path as a live response.
        return toDirection(new RouteResponse(json));
    }

    @Override
    public Point locationToPoint(ILocation location) {
        // Uses the map's current projection, so the result changes as the camera moves.
        return googleMap.getProjection().toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public ILocation pointToLocation(Point point) {
        LatLng latLng = googleMap.getProjection().fromScreenLocation(point);
        return LogicLocation.create(latLng.latitude, latLng.longitude, 0f);
    }

    @Override
    public boolean isLocationOnPath(ILocation location, List<ILocation> points, double tolerance) {
        // Geodesic test; tolerance is in meters from any point along the path.
        return PolyUtil.isLocationOnPath(toLatLng(location), toLatLngList(points), true, tolerance);
    }

    @Override
    public boolean isLocationOnEdge(ILocation location, List<ILocation> points, double tolerance) {
        // Like isLocationOnPath but treats the points as a closed polygon outline, so the last
        // point also joins the first.
        return PolyUtil.isLocationOnEdge(toLatLng(location), toLatLngList(points), true, tolerance);

    }

    @Override
    public Location getLastLocation() {
        // Can be null when the client has no fix; getMyTrack handles that case.
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void askGps(final Activity activity, final IGpsAskResult callback) {
        // setAlwaysShow asks the settings check to show the dialog without a "never" choice.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: {
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        WelvozoApplication.getInstance().logEvent("GPS", "Gps popup", "Yes Clicked");
                        // Resets the 30-second window so checkGps times from this successful
                        // settings check, not from an earlier request.
                        gpsRequestTime = new Date();
                        connect();
                        // The attempt number 150 is only logged; any value except -500 starts a
                        // normal check.
                        checkGps(150, new ICheckGpsStatus() {


                            @Override
                            public void gpsDetected() {
                                callback.gpsDetected();
                            }

                            @Override
                            public void noGpsAvailable(String message) {
                                callback.noGpsAvailable(message);
                            }
                        });

                        break;
                    }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        app.logDebug("no gps");
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        callback.noGpsAvailable("SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                    }
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        WelvozoApplication.getInstance().logEvent("GPS", "Gps popup", "Pop Up Shown");
                        try {
                            // Request code 1000 comes back to the activity's onActivityResult with
                            // the user's choice. If starting the dialog throws, the warning is
                            // logged and the callback is not called.
                            status.startResolutionForResult(activity, 1000);
                            callback.resolutionRequired(status);

                        } catch (Exception ex) {
                            app.logWarning(ex);
                        }
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                    }
                    break;
                }
            }
        });
    }

    /**
     * A dedicated type so the instanceof check on a route's tag recognises polylines made here:
     * index 0 is the grey outline, index 1 the colored line.
     */
    private class RoutePolylines extends ArrayList<Polyline> {
    }

}
