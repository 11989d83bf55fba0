/*
 * Receives the map location of a click.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ILocation;

public interface IClickHandler {
  void onClick(ILocation location);
}
