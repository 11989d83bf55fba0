/*
 * Copies a driver's position out of an ILocation into a flat body of latitude, longitude, bearing
 * and speed.
 */
package com.welvozo.api.cloud.contracts.data;

import com.welvozo.api.map.interfaces.ILocation;

/**
 * A driver's position, sent by go_online, go_offline and current_location.
 */
public class Location {
    private double Latitude;
    private double Longitude;
    private float Bearing;
    private double Speed;

    /**
     * Reads the four values once, at call time, so later changes to the source ILocation do not
     * reach this body.
     */
    public static Location create(ILocation location) {
        Location result = new Location();
        result.Latitude = location.getLatitude();
        result.Longitude = location.getLongitude();
        // Float, matching ILocation.getBearing, so no cast is needed.
        result.Bearing = location.getBearing();
        result.Speed = location.getSpeed();
        return result;
    }
}
