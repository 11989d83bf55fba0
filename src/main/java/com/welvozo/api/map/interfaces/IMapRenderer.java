/*
 * Declares the drawing and device side behind IMap. It covers the camera, markers, routes, arrows,
 * circles and image overlays, directions, and building a Direction from jsonDirections. It also
 * converts between screen points and locations and gives access to location and GPS. setMap and
 * getMap link it back to its IMap. Several methods return Google Maps Android types such as
 * Polyline, Circle and GroundOverlay, so implementations are bound to that library.
 */
package com.welvozo.api.map.interfaces;

import android.app.Activity;
import android.graphics.Point;
import android.location.Location;

import com.welvozo.api.map.base.Direction;
import com.welvozo.api.map.callbacks.IAddressCallback;
import com.welvozo.api.map.handlers.IDirectionHandler;
import com.welvozo.api.map.handlers.IGpsAskResult;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public interface IMapRenderer extends IMapCalculator {
  void setMap(IMap map);
  IMap getMap();

  void connect();
  void disconnect();

  void animateTo(ILocation location, float zoom);
  void animateTo(ILocation location, float bearing, float zoom, float tilt);
  void animateTo(List<ILocation> locationList, int padding);
  void zoomIn();
  void zoomOut();
  /**
   * addMarker and animateMarker each have an overload that takes an int duration.
   */
  void addMarker(IMarker markInfo, int duration);
  void addMarker(IMarker markInfo);
  void removeMarker(IMarker markInfo);
  void animateMarker(IMarker markInfo, ILocation location, int duration);
  void animateMarker(IMarker markInfo, ILocation location);
  void setSatelliteView(boolean isSatelliteView);
  boolean isSatelliteView();
  void setTraffic(Boolean isTrafficEnabled);
  boolean isTrafficEnabled();
  void getDirections(ILocation from, ILocation to, IDirectionHandler handler, boolean includeAlternatives);
  void getDirections(ILocation from, ILocation to, IDirectionHandler handler);
  void setRouteDefaultWidth(float width);
  void drawRoute(IRoute route);
  /**
   * An arrow is drawn either at a location or at a path index with a given length.
   */
  Polyline drawArrow(ILocation location, IRoute route);
  Polyline drawArrow(int pathIndex, IRoute route, float arrowLengthInMeters);
  void pulsateRoute(IRoute route);
  Circle drawCircle(ILocation center, double radius, int fillColor, float strokeWidth, int strokeColor);
  /**
   * removeImageOverlay takes a plain Object, while drawImageOverlay returns a GroundOverlay.
   */
  GroundOverlay drawImageOverlay(BitmapDescriptor bitmapDescriptor, float latitudeSpan, float longitudeSpan, ILocation centerPoint);
  void removeImageOverlay(Object overlay);
  void removeRoute(IRoute routePath);
  void removeArrow(IArrow drawnArrow);
  void removeArrows();
  /**
   * Returns the concrete Direction class, where IMap's counterpart returns IDirection.
   */
  Direction getSavedDirection(String jsonDirections);
  Point locationToPoint(ILocation location);
  ILocation pointToLocation(Point gridPoint);
  void moveTo(ILocation location, float zoom);
  void setMapEnabled(boolean isEnabled);

  /**
   * getMyLocation and getMyTrack return the app's own types, while getLastLocation returns
   * android.location.Location.
   */
  ILocation getMyLocation();
  ITrack getMyTrack();
  void askGps(Activity activity, IGpsAskResult resultHandler);
  Location getLastLocation();
  boolean cancelDirectionFinder();
  void getLocationAddress(ILocation location, IAddressCallback callback);
}
