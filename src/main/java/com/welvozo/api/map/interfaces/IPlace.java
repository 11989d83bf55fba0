/*
 * Declares what map code can read and set on a place: a description, an address split into city,
 * province and country, a location, a place id and a main address, plus offline and favorite
 * flags.
 */
package com.welvozo.api.map.interfaces;

public interface IPlace {
    String getDescription();

    ILocation getLocation();

    void setLocation(ILocation location);

    boolean isOffline();

    String getCity();

    void setCity(String city);

    String getProvince();

    String getCountry();

    String getPlaceId();

    String getMainAddress();

    void setDescription(String description);

    boolean isFavorite();

    void setProvince(String province);

    void setCountry(String country);
}
