/*
 * Declares the map facade the app talks to. It covers routes, arrows and layered markers, camera
 * moves, directions and navigation checks, click and change handlers, GPS prompts and address
 * lookups. It extends IMapApi and IMapCalculator, and init, setRenderer and setMapApi wire in an
 * IMapRenderer and a place-search API. Each on* event method takes the same arguments as the
 * handler type set for it; for example, onRouteClick matches IRouteClickHandler.onClick.
 */
package com.welvozo.api.map.interfaces;

import android.app.Activity;
import android.graphics.Point;

import com.welvozo.api.map.base.MapException;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.callbacks.IEndStepCallback;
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
import com.welvozo.route.RouteStep;

import java.util.List;

public interface IMap extends IMapApi, IMapCalculator {
  /**
   * Receives a separate place API, even though IMap itself extends IMapApi.
   */
  void setMapApi(IMapApi mapApi);

  void addRoute(IRoute routePath);
  void removeRoute(IRoute routePath);

  void removeArrows();

  void addCurrentDirectionRoutes(IDirection routeDirection);
  boolean cancelDirectionFinder();
  void checkLocationCloseToEnd(ILocation location, IEndStepCallback callback);
  IDirection getCurrentDirection();
  IDirection getSavedDirection(String jsonDirections);
  void getDirections(ILocation origin, ILocation destination, IDirectionHandler handler);
  void getDirections(ILocation origin, ILocation destination, IDirectionHandler handler, boolean isRecalculate);
  void resetCurrentDirection(IDirection currentDirection);
  void drawCurrentDirection();
  void drawArrow(ILocation freeWayPoint, IRoute route);
  void removeCurrentDirection();
  /**
   * Takes only the current location; no destination is passed in.
   */
  void recalculateDirection(ILocation currentLocation, IDirectionHandler handler);
  void selectShortestRoute(IDirection direction);
  void switchRoute();
  /**
   * The overload below adds an explicit tolerance; this two-argument form takes none.
   */
  boolean isLocationCloseOnEnd(ILocation location, ILocation end);
  boolean isLocationCloseOnEnd(ILocation location, ILocation end, double tolerance);

  void animateGpsCircle(float radius, float bearing, ILocation location);
  void animateTo(IDirection direction, int padding);
  void animateTo(ILocation destination);
  void animateTo(ILocation location, float bearing, float zoom, float tilt);
  void animateTo(ILocation srcLocation, ILocation destLocation, int zoom);
  void animateTo(IPlace place);
  void animateTo(List<ILocation> locations, int padding);
  /**
   * The my-location moves declare MapException, while the forms that are given a location do not.
   */
  void animateToMyLocation() throws MapException;
  void animateToMyLocation(ILocation location);
  void moveTo(ILocation location);
  void moveTo(IView view);
  void moveToMyLocation() throws MapException;

  void focus(ILocation location);

  /**
   * Markers are kept per integer layer id, which clearLayer and getMarkers also take; unmark works
   * either by marker id or by the marker itself.
   */
  IMarker mark(int layerId, ILocation location, int resourceId);
  IMarker mark(int layerId, ILocation location, IMarker.MarkerType markerType, int resourceId);
  IMarker mark(int layerId, IMarker markInfo, int resourceId);
  void unmark(long id);
  void unmark(IMarker markInfo);
  void clearLayer(int layerId);
  List<IMarker> getMarkers(int layerId);

  void onClick(ILocation location);
  void onViewChange(IView view);
  void onMyLocationChange(ILocation location);
  void onRouteClick(ILocation clickedLocation, IRoute route);
  void onRouteLongClick(ILocation clickedLocation, IRoute route);

  void setClickHandler(IClickHandler handler);
  void setViewChangeHandler(IViewChangeHandler handler);
  void setRouteClickHandler(IRouteClickHandler handler);
  void setRouteLongClickHandler(IRouteLongClickHandler handler);
  /**
   * setMyLocationChangeHandler and setLocationChangeHandler both take an ILocationChangeHandler,
   * so only their names tell them apart.
   */
  void setMyLocationChangeHandler(ILocationChangeHandler handler);

  /**
   * isMapInitialized reads the flag and setIsMapInitialized writes it; setMapInitialize registers
   * the callback that receives an IMapRenderer.
   */
  boolean isMapInitialized();
  void setIsMapInitialized(boolean isInitialized);
  void init(IMapRenderer mapRenderer);
  void setMapInitialize(IMapInitialize handler);
  IMapInitialize getMapInitialize();
  void connect();
  void disconnect();

  void setSatelliteView(boolean isSatelliteView);
  boolean isSatelliteView();

  /**
   * Traffic takes a boxed Boolean, unlike the satellite flag.
   */
  void setTraffic(Boolean isTrafficEnabled);
  boolean isTrafficEnabled();

  void setLocationChangeHandler(ILocationChangeHandler handler);
  void noGpsAvailable(String errorMessage);

  IView getCurrentView();
  ILocation getCurrentLocation();

  IRoute getSelectedRoute();
  void setSelectedRoute(IRoute route);

  ILocation getMiddlePoint(ILocation first, ILocation second);
  ILocation getMiddlePoint(ILocation first, ILocation second, float ratio);

  Point locationToPoint(ILocation location);
  ILocation pointToLocation(Point gridPoint);

  /**
   * This one-argument search sits beside search(address, location, distance), inherited from
   * IMapApi.
   */
  List<IPlace> search(String address);

  ILocation getMyLocation();
  ITrack getMyTrack();

  void setRenderer(IMapRenderer mapRenderer);
  void getCurrentAddress(IAddressCallback callback);

  void setAddressChangeHandler(IAddressChangeHandler handler);
  void setCheckGpsStatusHandler(ICheckGpsStatus handler);
  void gpsDetected();
  /**
   * Needs an Activity and reports through IGpsAskResult, which can hand back a Play services
   * Status when resolution is required.
   */
  void askGps(Activity activity, IGpsAskResult resultHandler);
  void setMode(MapMode mode);
  MapMode getMode();

  void getLocationAddress(ILocation location, IAddressCallback callback);
  void addAllMarks(int layerId, List<RouteStep> steps);
  void setMapEnabled(boolean isEnabled);
}
