package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.IDirection;
import com.welvozo.api.map.interfaces.IRoute;

import java.util.List;

/**
 * Routes of one directions response, with the JSON they were read from.
 */
public class Direction implements IDirection {
  private List<IRoute> routes;
  private String jsonDirections;

  public Direction(List<IRoute> routes, String jsonDirections) {
    this.routes = routes;
    this.jsonDirections = jsonDirections;
  }

  @Override
  public String getJsonDirections() {
    return jsonDirections;
  }

  @Override
  public List<IRoute> getRoutes() {
    return routes;
  }
}
