/*
 * Holds the state behind the map interface and hands drawing, location, distance and direction
 * requests to the renderer, and place search to the map API. The renderer must be set through init
 * or setRenderer before most methods are used, and setMapApi must run before search or place
 * details, because those calls go to them without a null check. A new direction search replaces
 * the current direction, selects its shortest route and resets step tracking. After that,
 * checkStepProgress and checkLocationCloseToEnd share currentStepIndex and announcedStepIndex to
 * report progress along the selected route's steps. Markers are kept per layer id, so they can be
 * removed one by one, by location id or by layer.
 */
package com.welvozo.api;

import android.app.Activity;
import android.graphics.Point;

import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.MapException;
import com.welvozo.api.map.base.Marker;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.callbacks.IEndStepCallback;
import com.welvozo.api.map.callbacks.IPlaceCallback;
import com.welvozo.api.map.callbacks.IStepCallback;
import com.welvozo.api.map.handlers.IAddressChangeHandler;
import com.welvozo.api.map.handlers.ICheckGpsStatus;
import com.welvozo.api.map.handlers.IClickHandler;
import com.welvozo.api.map.handlers.IDirectionHandler;
import com.welvozo.api.map.handlers.IGpsAskResult;
import com.welvozo.api.map.handlers.ILocationChangeHandler;
import com.welvozo.api.map.handlers.IMapInitialize;
import com.welvozo.api.map.handlers.IRouteClickHandler;
import com.welvozo.api.map.handlers.IRouteLongClickHandler;
import com.welvozo.api.map.handlers.IViewChangeHandler;
import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.api.map.interfaces.IMapApi;
import com.welvozo.api.map.interfaces.IMapRenderer;
import com.welvozo.api.map.interfaces.IMarker;
import com.welvozo.api.map.interfaces.IPlace;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.api.map.interfaces.ITrack;
import com.welvozo.api.map.interfaces.IView;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.route.RouteLeg;
import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;
import com.google.android.gms.maps.model.Circle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map state behind IMap: mode, handlers, the current direction and its selected route, marker
 * layers and turn-by-turn step tracking. Drawing and location go through the renderer given to init.
 */
public abstract class BaseMapController implements IMap {
    /**
     * A point this close (m) to a step's or the route's end counts as having reached it.
     */
    private static final double END_TOLERANCE = 40;
    /**
     * A fix this far (m) from the selected route is off the route.
     */
    private static final double PATH_TOLERANCE = 50;
    /**
     * A next step shorter than this (m) is announced together with the current one.
     */
    private static final long SHORT_STEP = 100;
    /**
     * Zoom used while no view change has been reported yet, and always used when centring on the
     * device's own fix.
     */
    private static final float DEFAULT_ZOOM = 16;
    /**
     * Degrees of latitude and longitude searched around the current location.
     */
    private static final float SEARCH_RADIUS = 0.5f;

    /**
     * Serves place search and place details; it is only set through setMapApi.
     */
    private IMapApi mapApi;
    /**
     * Set by init or setRenderer. The satellite and traffic methods work while it is null, but
     * every other call to it needs it set.
     */
    private IMapRenderer renderer;
    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private MapMode mode = MapMode.Normal;
    private boolean mapInitialized;
    private IMapInitialize mapInitialize;

    private IClickHandler clickHandler;
    private IViewChangeHandler viewChangeHandler;
    private IRouteClickHandler routeClickHandler;
    private IRouteLongClickHandler routeLongClickHandler;
    /**
     * Called on each device fix before locationChangeHandler, with the same old and new fix.
     */
    private ILocationChangeHandler myLocationChangeHandler;
    private ILocationChangeHandler locationChangeHandler;
    private IAddressChangeHandler addressChangeHandler;
    private ICheckGpsStatus checkGpsStatus;

    /**
     * Replaced only by resetCurrentDirection, so a recalculated direction does not become current
     * here.
     */
    private IDirection currentDirection;
    /**
     * Usually one of currentDirection's routes, but a route click can set any route. Step tracking
     * and recalculation read it.
     */
    private IRoute selectedRoute;
    private IView currentView;
    /**
     * Target of the last reported view, not the device fix. It is null until the first
     * onViewChange.
     */
    private ILocation currentLocation;
    /**
     * Previous device fix, passed to the location handlers as the old location. It is null before
     * the first fix.
     */
    private ILocation lastFix;
    private Circle gpsCircle;
    /**
     * Layer id to its markers in the order they were added. A layer's list is created on its first
     * mark and is never removed.
     */
    private final Map<Integer, List<IMarker>> layers = new HashMap<>();

    /**
     * Index into the selected route's steps, with all legs laid end to end. resetCurrentDirection
     * sets it to 0, and only checkStepProgress moves it, always forward.
     */
    private int currentStepIndex;
    /**
     * Highest step index already announced by checkLocationCloseToEnd. Starting at -1 lets step 0
     * be announced.
     */
    private int announcedStepIndex = -1;
    /**
     * True while a recalculation request is out, so repeated off-route fixes start only one
     * request.
     */
    private boolean recalculating;

    @Override
    public void setMapApi(IMapApi mapApi) {
        this.mapApi = mapApi;
    }

    @Override
    public void getPlaceDetails(IPlace place, IPlaceCallback callback) {
        mapApi.getPlaceDetails(place, callback);
    }

    @Override
    public List<IPlace> search(String address, ILocation location, float distance) {
        return mapApi.search(address, location, distance);
    }

    @Override
    public List<IPlace> search(String address) {
        // Searches 0.5 degrees each way around the view's target, not the device fix. Before any
        // view change that location is null.
        return search(address, getCurrentLocation(), SEARCH_RADIUS);
    }

    @Override
    public IDistance distanceBetween(ILocation src, ILocation dest) {
        return renderer.distanceBetween(src, dest);
    }

    @Override
    public boolean isLocationOnEdge(ILocation point, List<ILocation> polyLocations, double tolerance) {
        return renderer.isLocationOnEdge(point, polyLocations, tolerance);
    }

    @Override
    public boolean isLocationOnPath(ILocation point, List<ILocation> points, double tolerance) {
        return renderer.isLocationOnPath(point, points, tolerance);
    }

    @Override
    public void addRoute(IRoute routePath) {
        renderer.drawRoute(routePath);
    }

    /**
     * The route's tag is dropped with its lines, so drawing it again makes new lines.
     */
    @Override
    public void removeRoute(IRoute routePath) {
        renderer.removeRoute(routePath);
        routePath.setTag(null);
    }

    @Override
    public void removeArrows() {
        renderer.removeArrows();
    }

    @Override
    public void addCurrentDirectionRoutes(IDirection routeDirection) {
        for (IRoute route : routeDirection.getRoutes()) {
            addRoute(route);
        }
    }

    @Override
    public boolean cancelDirectionFinder() {
        return renderer.cancelDirectionFinder();
    }

    @Override
    public IDirection getCurrentDirection() {
        return currentDirection;
    }

    /**
     * The argument is the JSON text of a direction, as IDirection.getJsonDirections gives it.
     */
    @Override
    public IDirection getSavedDirection(String json) {
        return renderer.getSavedDirection(json);
    }

    @Override
    public void getDirections(ILocation origin, ILocation destination, IDirectionHandler handler) {
        getDirections(origin, destination, handler, false);
    }

    /**
     * A new search (not a recalculation) asks for alternatives, replaces the current direction,
     * selects its shortest route and draws it before the handler is called.
     */
    @Override
    public void getDirections(ILocation origin, ILocation destination, final IDirectionHandler handler, final boolean isRecalculate) {
        renderer.getDirections(origin, destination, new IDirectionHandler() {
            @Override
            public void onDirection(IDirection direction) {
                // A recalculated direction only goes to the handler. The current direction, step
                // index and drawn routes stay as they were.
                if (direction != null && !isRecalculate) {
                    resetCurrentDirection(direction);
                    drawCurrentDirection();
                }
                // The caller's handler runs even for a null direction, and only after a new
                // direction is stored and drawn.
                handler.onDirection(direction);
            }
        }, !isRecalculate);
    }

    @Override
    public void resetCurrentDirection(IDirection direction) {
        // Removing first erases the old routes' lines and clears selectedRoute, so the selection
        // below touches only the new direction's routes.
        removeCurrentDirection();
        currentDirection = direction;
        // Step tracking restarts: step 0 is current and no step has been announced yet.
        currentStepIndex = 0;
        announcedStepIndex = -1;
        if (direction != null) {
            selectShortestRoute(direction);
        }
    }

    @Override
    public void drawCurrentDirection() {
        if (currentDirection != null) {
            addCurrentDirectionRoutes(currentDirection);
        }
    }

    @Override
    public void drawArrow(ILocation location, IRoute route) {
        renderer.drawArrow(location, route);
    }

    @Override
    public void removeCurrentDirection() {
        // Every route of the old direction is erased and loses its tag, so a later redraw of it
        // makes new lines.
        if (currentDirection != null) {
            for (IRoute route : currentDirection.getRoutes()) {
                removeRoute(route);
            }
        }
        currentDirection = null;
        // Cleared even when a route click had selected a route outside the direction.
        selectedRoute = null;
    }

    /**
     * Asks for a route without alternatives from the given location to the selected route's end.
     */
    @Override
    public void recalculateDirection(ILocation location, IDirectionHandler handler) {
        // A route must be selected and have at least one location, since its last point becomes
        // the new destination.
        List<? extends ILocation> points = selectedRoute.getLocations();
        // Passing true means no alternatives are asked for, and the result does not replace the
        // current direction.
        getDirections(location, points.get(points.size() - 1), handler, true);
    }

    /**
     * The shortest route is the one with the least distance over all its legs.
     */
    @Override
    public void selectShortestRoute(IDirection direction) {
        // Example: route A with legs of 1200 m and 800 m totals 2000, and route B with one 1900 m
        // leg wins. With no routes, null is selected and the selection is cleared.
        IRoute shortest = null;
        long shortestLength = Long.MAX_VALUE;
        for (IRoute route : direction.getRoutes()) {
            long length = 0;
            for (RouteLeg leg : route.getLegs()) {
                length += leg.getDistanceValue();
            }
            // The strict comparison keeps the earlier route on a tie.
            if (length < shortestLength) {
                shortestLength = length;
                shortest = route;
            }
        }
        setSelectedRoute(shortest);
    }

    /**
     * Selects the route after the selected one, back to the first after the last, and redraws both.
     */
    @Override
    public void switchRoute() {
        if (currentDirection == null || currentDirection.getRoutes().isEmpty()) {
            return;
        }
        List<IRoute> routes = currentDirection.getRoutes();
        // indexOf gives -1 when nothing or a foreign route is selected, so the first route is
        // chosen. With 3 routes and index 2 selected, (2+1)%3 = 0 wraps to the first.
        IRoute next = routes.get((routes.indexOf(selectedRoute) + 1) % routes.size());
        setSelectedRoute(next);
        // Redraws every route so the new selection's look shows. setSelectedRoute has already
        // redrawn the deselected route if it had lines.
        drawCurrentDirection();
    }

    @Override
    public boolean isLocationCloseOnEnd(ILocation location, ILocation end) {
        return isLocationCloseOnEnd(location, end, END_TOLERANCE);
    }

    @Override
    public boolean isLocationCloseOnEnd(ILocation location, ILocation end, double tolerance) {
        // Inclusive: a point exactly at the tolerance counts as reached.
        return distanceBetween(location, end).getLength() <= tolerance;
    }

    /**
     * Built anew on each call from the selected route's legs in order. It is empty when no route
     * is selected or the route has no legs.
     */
    private List<RouteStep> selectedSteps() {
        List<RouteStep> steps = new ArrayList<>();
        if (selectedRoute != null && selectedRoute.getLegs() != null) {
            for (RouteLeg leg : selectedRoute.getLegs()) {
                steps.addAll(leg.getSteps());
            }
        }
        return steps;
    }

    /**
     * The list must not be empty. Callers pass route and step point lists.
     */
    private static ILocation lastPoint(List<? extends ILocation> points) {
        return points.get(points.size() - 1);
    }

    /**
     * Near the route's end: the end is reached. Near the end of a step not yet announced: its
     * maneuver, or, when the next step is short and has a maneuver, the maneuvers of both together.
     */
    @Override
    public void checkLocationCloseToEnd(ILocation location, IEndStepCallback callback) {
        List<RouteStep> steps = selectedSteps();
        if (steps.isEmpty()) {
            return;
        }
        // Checked first and returns at once, so near the route's end no step announcement is made.
        if (isLocationCloseOnEnd(location, lastPoint(selectedRoute.getLocations()))) {
            callback.ReachEndOfDirection();
            return;
        }
        RouteStep step = steps.get(currentStepIndex);
        // Each step is announced at most once. After step 3 is announced, further fixes near its
        // end do nothing until checkStepProgress moves on to step 4.
        if (currentStepIndex > announcedStepIndex && isLocationCloseOnEnd(location, lastPoint(step.getPoints()))) {
            // Only the current step is marked, so a short next step announced with it is announced
            // again once it becomes current and its end is near.
            announcedStepIndex = currentStepIndex;
            RouteStep next = currentStepIndex + 1 < steps.size() ? steps.get(currentStepIndex + 1) : null;
            // Example: a next step of 60 m with a turn is announced together with the current
            // step. A 60 m step with an Unknown maneuver, or a 150 m step, is not.
            if (next != null && next.getManeuver() != Maneuver.Unknown && next.getDistance() < SHORT_STEP) {
                callback.CloseToShortConsecutiveSteps(step, next);
            } else {
                callback.CloseToEndOfStep(step);
            }
        }
    }

    /**
     * Off the selected route: OutOfPath, and a new route from here is asked for once. On it: the
     * steps passed since the last check, then the distance and bearing to the current step's end.
     */
    public void checkStepProgress(ILocation from, ILocation current, final IStepCallback callback) {
        List<RouteStep> steps = selectedSteps();
        if (steps.isEmpty()) {
            return;
        }
        // The whole route is tested at 50 m. The copy turns the route's List<? extends ILocation>
        // into the List<ILocation> the parameter needs.
        if (!isLocationOnPath(current, new ArrayList<ILocation>(selectedRoute.getLocations()), PATH_TOLERANCE)) {
            callback.OutOfPath();
            // OutOfPath fires on every off-route fix, but only one recalculation is in flight. The
            // flag clears when the answer comes, with or without a direction.
            if (!recalculating) {
                recalculating = true;
                recalculateDirection(current, new IDirectionHandler() {
                    @Override
                    public void onDirection(IDirection direction) {
                        recalculating = false;
                        if (direction != null) {
                            // The new direction is passed on without becoming current, so step
                            // tracking stays on the old route until resetCurrentDirection is
                            // called with it.
                            callback.DeviationNewPath(direction);
                        }
                    }
                });
            }
            return;
        }
        // Searches forward from the current step only, and the first step whose line lies within
        // 50 m wins. Example: the current step is 2 and the fix lies on step 4's line, so step 3
        // is skipped and PassEndOfStep(step 2, step 4) fires. A fix still on the current step
        // reports no pass.
        for (int i = currentStepIndex; i < steps.size(); i++) {
            if (isLocationOnPath(current, steps.get(i).getPoints(), PATH_TOLERANCE)) {
                if (i > currentStepIndex) {
                    RouteStep passed = steps.get(currentStepIndex);
                    currentStepIndex = i;
                    // On reaching the final step, PassLastStep gets that step and the passed step
                    // is not reported.
                    if (i == steps.size() - 1) {
                        callback.PassLastStep(steps.get(i));
                    } else {
                        callback.PassEndOfStep(passed, steps.get(i));
                    }
                }
                break;
            }
        }
        // Runs for every on-route fix, using the step that may just have advanced. The bearing
        // comes from the same distance result.
        RouteStep step = steps.get(currentStepIndex);
        IDistance distance = distanceBetween(current, lastPoint(step.getPoints()));
        callback.OnDirection(distance, distance.getBearing(), step);
    }

    /**
     * The circle around the current fix replaces the previous one.
     */
    @Override
    public void animateGpsCircle(float radius, float bearing, ILocation location) {
        if (gpsCircle != null) {
            gpsCircle.remove();
        }
        gpsCircle = renderer.drawCircle(location, radius, 0x301E88E5, 2f, 0xFF1E88E5);
    }

    @Override
    public void animateTo(IDirection direction, int padding) {
        // Frames every point of every route of the direction, not only the selected route.
        List<ILocation> locations = new ArrayList<>();
        for (IRoute route : direction.getRoutes()) {
            locations.addAll(route.getLocations());
        }
        animateTo(locations, padding);
    }

    private float currentZoom() {
        // Keeps the zoom of the last reported view, so moving the camera does not change the
        // user's zoom.
        return currentView != null ? currentView.getZoom() : DEFAULT_ZOOM;
    }

    @Override
    public void animateTo(ILocation destination) {
        renderer.animateTo(destination, currentZoom());
    }

    @Override
    public void animateTo(ILocation location, float bearing, float zoom, float tilt) {
        renderer.animateTo(location, bearing, zoom, tilt);
    }

    @Override
    public void animateTo(ILocation srcLocation, ILocation destLocation, int zoom) {
        // Centres on the plain midpoint of the two locations at the given zoom. Nothing makes sure
        // both points are in view.
        renderer.animateTo(getMiddlePoint(srcLocation, destLocation), zoom);
    }

    @Override
    public void animateTo(IPlace place) {
        animateTo(place.getLocation());
    }

    @Override
    public void animateTo(List<ILocation> locations, int padding) {
        renderer.animateTo(locations, padding);
    }

    @Override
    public void animateToMyLocation() throws MapException {
        // Throws MapException while the renderer has no fix.
        animateToMyLocation(requireMyLocation());
    }

    @Override
    public void animateToMyLocation(ILocation location) {
        // Always uses the default zoom, whatever the current view's zoom is.
        renderer.animateTo(location, DEFAULT_ZOOM);
    }

    @Override
    public void moveTo(ILocation location) {
        // Moves without animation, keeping the current zoom.
        renderer.moveTo(location, currentZoom());
    }

    @Override
    public void moveTo(IView view) {
        renderer.moveTo(view.getLocation(), view.getZoom());
    }

    @Override
    public void moveToMyLocation() throws MapException {
        renderer.moveTo(requireMyLocation(), DEFAULT_ZOOM);
    }

    private ILocation requireMyLocation() throws MapException {
        ILocation location = getMyLocation();
        if (location == null) {
            throw new MapException("No location fix yet");
        }
        return location;
    }

    @Override
    public void focus(ILocation location) {
        animateTo(location);
    }

    @Override
    public IMarker mark(int layerId, ILocation location, int resourceId) {
        return mark(layerId, location, IMarker.MarkerType.Default, resourceId);
    }

    @Override
    public IMarker mark(int layerId, ILocation location, IMarker.MarkerType markerType, int resourceId) {
        // Wraps the bare location in a new marker of the given type.
        return mark(layerId, Marker.create(location, markerType), resourceId);
    }

    /**
     * The icon comes from the marker type; the renderer's int argument is a fade-in time, so
     * resourceId is not passed on.
     */
    @Override
    public IMarker mark(int layerId, IMarker markInfo, int resourceId) {
        // The marker is drawn before it is filed under its layer. Marking the same marker under
        // two layers puts it in both lists.
        renderer.addMarker(markInfo);
        if (!layers.containsKey(layerId)) {
            layers.put(layerId, new ArrayList<IMarker>());
        }
        layers.get(layerId).add(markInfo);
        return markInfo;
    }

    @Override
    public void unmark(long id) {
        for (List<IMarker> markers : layers.values()) {
            // Loops over a copy because unmark edits the same list. Every marker whose location
            // has that id goes, in every layer.
            for (IMarker marker : new ArrayList<>(markers)) {
                if (marker.getLocation().getId() == id) {
                    unmark(marker);
                }
            }
        }
    }

    @Override
    public void unmark(IMarker markInfo) {
        renderer.removeMarker(markInfo);
        for (List<IMarker> markers : layers.values()) {
            // Takes the marker out of every layer, one entry per list, by equality.
            markers.remove(markInfo);
        }
    }

    @Override
    public void clearLayer(int layerId) {
        // getMarkers returns a copy, so unmark can shrink the layer while this loops. An unknown
        // layer id does nothing.
        for (IMarker marker : getMarkers(layerId)) {
            unmark(marker);
        }
    }

    @Override
    public List<IMarker> getMarkers(int layerId) {
        // A copy, so changes to the returned list do not change the layer.
        return layers.containsKey(layerId) ? new ArrayList<>(layers.get(layerId)) : new ArrayList<IMarker>();
    }

    /**
     * One marker at each step's turn point, its last point.
     */
    @Override
    public void addAllMarks(int layerId, List<RouteStep> steps) {
        for (RouteStep step : steps) {
            // Every step gets a marker, the last step included, using the Default type and
            // resource id 0.
            mark(layerId, lastPoint(step.getPoints()), 0);
        }
    }

    @Override
    public void onClick(ILocation location) {
        if (clickHandler != null) {
            clickHandler.onClick(location);
        }
    }

    /**
     * The view's target becomes the current location, and its address goes to the address handler.
     */
    @Override
    public void onViewChange(IView view) {
        IView oldView = currentView;
        currentView = view;
        // Search and getCurrentAddress use this camera target as the current location.
        currentLocation = view.getLocation();
        if (viewChangeHandler != null) {
            // On the first view change the old view is null.
            viewChangeHandler.onViewChange(oldView, view);
        }
        if (addressChangeHandler != null) {
            // The lookup answers through the renderer's callback, which may come after this method
            // returns.
            getLocationAddress(currentLocation, new IAddressCallback() {
                @Override
                public void onAddress(IPlace address) {
                    addressChangeHandler.onAddressChange(address);
                }
            });
        }
    }

    @Override
    public void onMyLocationChange(ILocation location) {
        // The old fix is null on the first call. Both handlers get the same pair.
        ILocation oldLocation = lastFix;
        lastFix = location;
        if (myLocationChangeHandler != null) {
            myLocationChangeHandler.onLocationChange(oldLocation, location);
        }
        if (locationChangeHandler != null) {
            locationChangeHandler.onLocationChange(oldLocation, location);
        }
    }

    @Override
    public void onRouteClick(ILocation clickedLocation, IRoute route) {
        // The route becomes selected without select, deselect or a redraw of the other routes, and
        // the step index is not reset.
        selectedRoute = route;
        if (routeClickHandler != null) {
            routeClickHandler.onClick(clickedLocation, route);
        }
    }

    @Override
    public void onRouteLongClick(ILocation clickedLocation, IRoute route) {
        selectedRoute = route;
        if (routeLongClickHandler != null) {
            routeLongClickHandler.onLongClick(clickedLocation, route);
        }
    }

    @Override
    public void setClickHandler(IClickHandler handler) {
        clickHandler = handler;
    }

    @Override
    public void setViewChangeHandler(IViewChangeHandler handler) {
        viewChangeHandler = handler;
    }

    @Override
    public void setRouteClickHandler(IRouteClickHandler handler) {
        routeClickHandler = handler;
    }

    @Override
    public void setRouteLongClickHandler(IRouteLongClickHandler handler) {
        routeLongClickHandler = handler;
    }

    @Override
    public void setMyLocationChangeHandler(ILocationChangeHandler handler) {
        myLocationChangeHandler = handler;
    }

    @Override
    public boolean isMapInitialized() {
        return mapInitialized;
    }

    @Override
    public void setIsMapInitialized(boolean isInitialized) {
        mapInitialized = isInitialized;
    }

    @Override
    public void init(IMapRenderer mapRenderer) {
        // The renderer is linked both ways before the flag is set and the initialize handler runs,
        // so the handler can already use the map.
        setRenderer(mapRenderer);
        setIsMapInitialized(true);
        if (mapInitialize != null) {
            mapInitialize.onMapInitialized(mapRenderer);
        }
    }

    @Override
    public void setMapInitialize(IMapInitialize handler) {
        mapInitialize = handler;
    }

    @Override
    public IMapInitialize getMapInitialize() {
        return mapInitialize;
    }

    @Override
    public void connect() {
        renderer.connect();
    }

    @Override
    public void disconnect() {
        renderer.disconnect();
    }

    @Override
    public void setSatelliteView(boolean isSatelliteView) {
        // Does nothing while no renderer is set.
        if (renderer != null)
            renderer.setSatelliteView(isSatelliteView);
    }

    @Override
    public boolean isSatelliteView() {
        // Reports false while no renderer is set.
        return renderer != null && renderer.isSatelliteView();
    }

    @Override
    public void setTraffic(Boolean isTrafficEnabled) {
        if (renderer != null)
            renderer.setTraffic(isTrafficEnabled);
    }

    @Override
    public boolean isTrafficEnabled() {
        return renderer != null && renderer.isTrafficEnabled();
    }

    @Override
    public void setLocationChangeHandler(ILocationChangeHandler handler) {
        locationChangeHandler = handler;
    }

    @Override
    public void noGpsAvailable(String errorMessage) {
        if (checkGpsStatus != null) {
            checkGpsStatus.noGpsAvailable(errorMessage);
        }
    }

    @Override
    public void gpsDetected() {
        if (checkGpsStatus != null) {
            checkGpsStatus.gpsDetected();
        }
    }

    @Override
    public IView getCurrentView() {
        return currentView;
    }

    @Override
    public ILocation getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public IRoute getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * Only the given route stays selected; a route that loses its selection is redrawn grey.
     */
    @Override
    public void setSelectedRoute(IRoute route) {
        if (currentDirection != null) {
            for (IRoute other : currentDirection.getRoutes()) {
                // Routes are compared by identity. Switching from A to B deselects A and redraws
                // it if it has lines, and B is selected without a redraw here.
                if (other != route && other.isSelected()) {
                    other.deselect();
                    // Only a route with a tag, meaning drawn lines, is redrawn. removeRoute clears
                    // the tag, so a removed route stays off the map.
                    if (other.getTag() != null) {
                        renderer.drawRoute(other);
                    }
                }
            }
        }
        // A null route leaves every route of the direction deselected and clears the selection.
        if (route != null) {
            route.select();
        }
        selectedRoute = route;
    }

    @Override
    public ILocation getMiddlePoint(ILocation first, ILocation second) {
        return getMiddlePoint(first, second, 0.5f);
    }

    @Override
    public ILocation getMiddlePoint(ILocation first, ILocation second, float ratio) {
        // Linear interpolation on degrees: ratio 0 gives the first point, 1 the second. For
        // example, (10, 20) and (12, 24) at 0.5 give (11, 22).
        return LogicLocation.create(first.getLatitude() + (second.getLatitude() - first.getLatitude()) * ratio,
                first.getLongitude() + (second.getLongitude() - first.getLongitude()) * ratio);
    }

    @Override
    public Point locationToPoint(ILocation location) {
        return renderer.locationToPoint(location);
    }

    @Override
    public ILocation pointToLocation(Point gridPoint) {
        return renderer.pointToLocation(gridPoint);
    }

    /**
     * Null when there is no recent fix.
     */
    @Override
    public ILocation getMyLocation() {
        return renderer.getMyLocation();
    }

    @Override
    public ITrack getMyTrack() {
        return renderer.getMyTrack();
    }

    @Override
    public void setRenderer(IMapRenderer mapRenderer) {
        renderer = mapRenderer;
        // Hands the renderer this controller so it can call back into the map.
        mapRenderer.setMap(this);
    }

    @Override
    public void getCurrentAddress(IAddressCallback callback) {
        // Looks up the view target's address, which is null before any view change.
        getLocationAddress(getCurrentLocation(), callback);
    }

    @Override
    public void setAddressChangeHandler(IAddressChangeHandler handler) {
        addressChangeHandler = handler;
    }

    @Override
    public void setCheckGpsStatusHandler(ICheckGpsStatus handler) {
        checkGpsStatus = handler;
    }

    @Override
    public void askGps(Activity activity, IGpsAskResult resultHandler) {
        renderer.askGps(activity, resultHandler);
    }

    @Override
    public void setMode(MapMode mode) {
        this.mode = mode;
    }

    @Override
    public MapMode getMode() {
        return mode;
    }

    @Override
    public void getLocationAddress(ILocation location, IAddressCallback callback) {
        renderer.getLocationAddress(location, callback);
    }

    @Override
    public void setMapEnabled(boolean isEnabled) {
        renderer.setMapEnabled(isEnabled);
    }
}
