/*
 * Extends a location with a nested location and a timestamp, restating bearing and speed.
 */
package com.welvozo.api.map.interfaces;

public interface ITrack extends ILocation {
    ILocation getLocation();

    @Override
    float getBearing();

    @Override
    double getSpeed();

    double getTimeStamp();
}
