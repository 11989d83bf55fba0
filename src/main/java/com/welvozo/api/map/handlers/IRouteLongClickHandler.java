/*
 * Long-press counterpart of IRouteClickHandler, taking the clicked location and a route.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IRoute;

public interface IRouteLongClickHandler {
  void onLongClick(ILocation clickedLocation, IRoute route);
}
