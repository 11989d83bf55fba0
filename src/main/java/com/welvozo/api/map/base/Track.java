/*
 * Extends a location with a speed and a timestamp. The constructor subtracts AppState's server
 * delta from the raw timestamp and divides by 1000: 5000 with a delta of 1000 gives 4.0. The delta
 * is read once, at construction.
 */
package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.ITrack;
import com.welvozo.core.AppState;

public class Track extends LogicLocation implements ITrack {
  private double speed;
  private double timeStamp;

  private Track(double latitude, double longitude, double speed, float bearing, double timeStamp) {
    super(latitude, longitude, bearing);
    this.speed = speed;
    this.timeStamp = (timeStamp - AppState.getServerDeltaTime()) / 1000.0;
  }

  public static ITrack create(double latitude, double longitude, double speed, float bearing, double timeStamp) {
    return new Track(latitude, longitude, speed, bearing, timeStamp);
  }

  @Override
  public ILocation getLocation() {
    // Rebuilt from latitude, longitude and bearing only, so speed and timestamp are not passed on.
    return LogicLocation.create(getLatitude(), getLongitude(), getBearing());
  }

  @Override
  public double getSpeed() {
    return speed;
  }

  @Override
  public double getTimeStamp() {
    return timeStamp;
  }
}
