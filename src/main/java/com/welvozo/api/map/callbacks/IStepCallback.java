/*
 * Receives per-step progress: direction to the current step, passing a step's end or the last
 * step, leaving the path, and a new deviation path.
 */
package com.welvozo.api.map.callbacks;

import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IDistance;
import com.welvozo.route.RouteStep;

public interface IStepCallback {
  void OnDirection(IDistance distance, float bearing, RouteStep currentStep);
  void PassEndOfStep(RouteStep currentStep, RouteStep nextStep);
  void PassLastStep(RouteStep currentStep);
  void OutOfPath();
  void DeviationNewPath(IDirection newPath);
}
