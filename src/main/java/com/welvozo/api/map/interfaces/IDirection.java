/*
 * A direction's list of routes, with its JSON form as a string.
 */
package com.welvozo.api.map.interfaces;

import java.util.List;

public interface IDirection {
  String getJsonDirections();
  List<IRoute> getRoutes();
}
