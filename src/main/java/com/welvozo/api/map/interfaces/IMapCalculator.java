/*
 * Distance and bearing between two points, and tolerance tests of a point against an edge or a
 * path.
 */
package com.welvozo.api.map.interfaces;

import java.util.List;

public interface IMapCalculator {
  IDistance distanceBetween(ILocation src, ILocation dest);
  boolean isLocationOnEdge(ILocation point, List<ILocation> polyLocations, double tolerance);
  boolean isLocationOnPath(ILocation point, List<ILocation> points, double tolerance);
}
