/*
 * Holds a camera view that has no setters: a location built from latitude, longitude and bearing,
 * plus bearing, tilt and zoom. The bearing is stored both in the location and in its own field,
 * and getBearing returns the field.
 */
package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IView;

public class View implements IView {
  private ILocation location;
  private float bearing;
  private float tilt;
  private float zoom;

  private View(double latitude, double longitude, float bearing, float tilt, float zoom) {
    this.location = LogicLocation.create(latitude, longitude, bearing);
    this.bearing = bearing;
    this.tilt = tilt;
    this.zoom = zoom;
  }

  public static IView create(double latitude, double longitude, float bearing, float tilt, float zoom) {
    return new View(latitude, longitude, bearing, tilt, zoom);
  }

  @Override
  public float getBearing() {
    return bearing;
  }

  @Override
  public ILocation getLocation() {
    return location;
  }

  @Override
  public float getTilt() {
    return tilt;
  }

  @Override
  public float getZoom() {
    return zoom;
  }
}
