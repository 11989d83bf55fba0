/*
 * Implements the map's point type: coordinates and a bearing always, and optional speed, accuracy,
 * id, title and address. Factory overloads set different subsets, and fields left unset keep 0 or
 * null. The text methods render the point either as a labelled coordinate pair, as raw latitude
 * and longitude, or as its title.
 */
package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.ILocation;

import java.util.Locale;

/**
 * A map point with bearing, and optionally speed, accuracy, id, title and address.
 */
public class LogicLocation implements ILocation {
  /**
   * Stays 0 unless the overload taking an id is used.
   */
  private long id;
  private String title;
  /**
   * No factory fills it; only setAddress does.
   */
  private String address;
  private double latitude;
  private double longitude;
  private float bearing;
  private double speed;
  private float accuracy;

  /**
   * Protected, so outside code goes through the factories while subclasses can still call it.
   */
  protected LogicLocation(double latitude, double longitude, float bearing) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.bearing = bearing;
  }

  /**
   * Bearing defaults to 0.
   */
  public static ILocation create(double latitude, double longitude) {
    return new LogicLocation(latitude, longitude, 0);
  }

  public static ILocation create(double latitude, double longitude, float bearing) {
    return new LogicLocation(latitude, longitude, bearing);
  }

  /**
   * Typed all double so that Track.create, whose parameters are narrower, stays the more specific
   * overload for calls made through Track.
   */
  public static ILocation create(double latitude, double longitude, double bearing, double speed, double accuracy) {
    // Narrowing to float drops precision past about seven significant digits, which is plenty for
    // a bearing.
    LogicLocation location = new LogicLocation(latitude, longitude, (float) bearing);
    location.speed = speed;
    location.accuracy = (float) accuracy;
    return location;
  }

  public static ILocation create(long id, String title, double latitude, double longitude, float bearing) {
    LogicLocation location = new LogicLocation(latitude, longitude, bearing);
    location.id = id;
    location.title = title;
    return location;
  }

  /**
   * Like the overload above but without an id, which stays 0.
   */
  public static ILocation create(String title, double latitude, double longitude, float bearing) {
    LogicLocation location = new LogicLocation(latitude, longitude, bearing);
    location.title = title;
    return location;
  }

  @Override
  public float getAccuracy() {
    return accuracy;
  }

  @Override
  public String getAddress() {
    return address;
  }

  @Override
  public float getBearing() {
    return bearing;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public double getLatitude() {
    return latitude;
  }

  @Override
  public double getLongitude() {
    return longitude;
  }

  @Override
  public double getSpeed() {
    return speed;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }

  @Override
  public void setAddress(String address) {
    this.address = address;
  }

  @Override
  public void setSpeed(double speed) {
    this.speed = speed;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The same coordinate text as Place uses when a place has no description.
   */
  @Override
  public String toFormattedString() {
    // Longitude first, then latitude, each rounded to two decimals; Locale.US keeps the decimal
    // point a dot in every locale. For latitude 35.6892 and longitude 51.389 the numbers come out
    // as 51.39 and 35.69.
    return String.format(Locale.US, "طول: %.2f | عرض: %.2f", longitude, latitude);
  }

  @Override
  public String toLatLangString() {
    // Latitude first, at full double precision, so 35.6892 and 51.389 give "35.6892,51.389".
    return latitude + "," + longitude;
  }

  @Override
  public String toString() {
    // Falls back to the coordinate pair when no title is set.
    return title != null ? title : toLatLangString();
  }
}
