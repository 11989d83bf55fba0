package com.welvozo.api.map.base;

/**
 * Reported when the map cannot do what was asked, for example when there is no location fix yet.
 */
public class MapException extends Exception {
  public MapException(String message) {
    super(message);
  }
}
