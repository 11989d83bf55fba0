package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of send_favorite_location: the server's id and time of the saved place.
 */
public class FavoriteLocationResult {
    public Integer FavoriteLocationId;
    public Double TimeStamp;
}
