/*
 * Receives a single location.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ILocation;

public interface ILocationHandler {
  void onLocation(ILocation location);
}
