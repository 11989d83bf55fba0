/*
 * Receives navigation events: distance and turn angle to a step, nearing a pivot, deviation, a new
 * path, and arrival.
 */
package com.welvozo.api.map.interfaces;

import com.welvozo.route.Maneuver;
import com.welvozo.route.RouteStep;

public interface INavigationMessage {
  void onDistanceChange(IDistance maneuverDistance, float turnAngle, RouteStep routeStep);
  void reachDestination();
  void beforePivotPoint(String roadName, Maneuver maneuver);
  void deviation();
  void DeviationNewPath(IDirection calculatedNewPath);
}
