/*
 * A point with coordinates, bearing, speed, accuracy, id, title and address; coordinates, bearing
 * and id have no setters here.
 */
package com.welvozo.api.map.interfaces;

public interface ILocation {
  float getAccuracy();
  String getAddress();
  float getBearing();
  long getId();
  double getLatitude();
  double getLongitude();
  double getSpeed();
  String getTitle();
  void setAccuracy(float accuracy);
  void setAddress(String address);
  void setSpeed(double speed);
  void setTitle(String title);
  String toFormattedString();
  String toLatLangString();
}
