/*
 * Packs a saved place's coordinates, name, image link, address and icon into the body the server
 * stores, all set once through the constructor.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of send_favorite_location and update_favorite_location.
 */
public class FavoriteLocation {
    /**
     * Boxed, so a caller may leave a coordinate null instead of sending 0.
     */
    private Double Latitude;
    private Double Longitude;
    private String Name;
    private String ImageUrl;
    private String Address;
    private String Icon;

    public FavoriteLocation(Double latitude, Double longitude, String name, String imageUrl, String address, String icon) {
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Name = name;
        this.ImageUrl = imageUrl;
        this.Address = address;
        this.Icon = icon;
    }
}
