/*
 * Receives a direction result, the handler type that IMap.getDirections takes.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.IDirection;

public interface IDirectionHandler {
  void onDirection(IDirection direction);
}
