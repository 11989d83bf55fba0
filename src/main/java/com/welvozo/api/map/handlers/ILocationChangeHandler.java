/*
 * Receives the previous and the new location on a change.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ILocation;

public interface ILocationChangeHandler {
  void onLocationChange(ILocation oldLocation, ILocation newLocation);
}
