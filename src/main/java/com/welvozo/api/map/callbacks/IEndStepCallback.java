/*
 * Callbacks for nearing a step's end, two short consecutive steps, or the direction's end.
 */
package com.welvozo.api.map.callbacks;

import com.welvozo.route.RouteStep;

public interface IEndStepCallback {
  void CloseToEndOfStep(RouteStep currentStep);
  void CloseToShortConsecutiveSteps(RouteStep currentStep, RouteStep secondStep);
  void ReachEndOfDirection();
}
