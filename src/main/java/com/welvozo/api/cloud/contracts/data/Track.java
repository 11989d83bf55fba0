package com.welvozo.api.cloud.contracts.data;

/**
 * One point of a track, as sent by send_raw_track, send_*_track and complete_by_driver.
 */
public class Track {
    private double Latitude;
    private double Longitude;
    private double Speed;
    private float Bearing;
    private double TimeStamp;
}
