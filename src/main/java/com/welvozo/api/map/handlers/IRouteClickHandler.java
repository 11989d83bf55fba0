/*
 * Receives the clicked location together with a route.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IRoute;

public interface IRouteClickHandler {
  void onClick(ILocation clickedLocation, IRoute route);
}
