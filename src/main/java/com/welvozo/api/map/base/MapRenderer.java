package com.welvozo.api.map.base;

import android.location.Location;

import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMap;
import com.welvozo.api.map.interfaces.IMapRenderer;

/**
 * Base of the renderers: holds the map it draws for and measures distances on the ellipsoid.
 */
public abstract class MapRenderer implements IMapRenderer {
  private IMap map;

  @Override
  public void setMap(IMap map) {
    this.map = map;
  }

  @Override
  public IMap getMap() {
    return map;
  }

  /**
   * Length in meters and the initial bearing from src towards dest.
   */
  @Override
  public IDistance distanceBetween(ILocation src, ILocation dest) {
    float[] results = new float[2];
    Location.distanceBetween(src.getLatitude(), src.getLongitude(), dest.getLatitude(), dest.getLongitude(), results);
    return new Distance(results[0], results[1]);
  }

  private static class Distance implements IDistance {
    private final float length;
    private final float bearing;

    Distance(float length, float bearing) {
      this.length = length;
      this.bearing = bearing;
    }

    @Override
    public float getBearing() {
      return bearing;
    }

    @Override
    public float getLength() {
      return length;
    }
  }
}
