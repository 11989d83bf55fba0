package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of check_favorite_locations: the saved places changed since a time.
 */
public class FavoriteLocationHistory {
    private FavoriteLocations[] FavoriteLocations;

    public FavoriteLocations[] getFavoriteLocations() {
        return FavoriteLocations;
    }

    /**
     * One saved place as the server keeps it.
     */
    public static class FavoriteLocations {
        public Integer Id;
        public String Name;
        public Double Latitude;
        public Double Longitude;
        public Double TimeStamp;
        public String Icon;
        public String Address;
    }
}
