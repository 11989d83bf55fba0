/*
 * Holds a place as a location plus address parts and a favorite flag, built by three factories for
 * three shapes of data. The full constructor derives mainAddress once: with no description it
 * formats the coordinates, otherwise it strips the country, then the province, then the city out
 * of the description and trims a trailing separator. Setters change single fields and never
 * recompute mainAddress. isOffline is true only when both a location and a description are
 * present.
 */
package com.welvozo.api.map.base;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IPlace;

import java.util.regex.Pattern;

public class Place implements IPlace {
  private String description;
  private ILocation location;
  private String city;
  private String country;
  private String province;
  private String mainAddress;
  private boolean favorite;
  private String placeId;

  /**
   * Copies title and address from the location, which must not be null; city, country, province
   * and placeId stay null.
   */
  private Place(ILocation location, boolean favorite) {
    this.location = location;
    description = location.getTitle();
    mainAddress = location.getAddress();
    this.favorite = favorite;
  }

  public Place(ILocation location, String description, String province,
                String city, String country, boolean favorite) {
    this.location = location;
    this.description = description;
    this.province = province;
    this.city = city;
    this.country = country;

    // With no description, mainAddress shows longitude first, then latitude, each to two decimals;
    // String.format uses the default locale for the digits.
    if (description == null) {
      this.mainAddress = String.format("طول: %.2f | عرض: %.2f ", location.getLongitude(),
          location.getLatitude());
    } else {
      this.mainAddress = description;
      // Order matters and each strip removes only the first match: "A، B، C، D" with country A,
      // province B and city C becomes "B، C، D", then "C، D", then "D".
      if (country != null) {
        this.mainAddress = strip(mainAddress, country);
      }
      if (province != null) {
        this.mainAddress = strip(mainAddress, province);
      }
      if (city != null) {
        this.mainAddress = strip(mainAddress, city);
      }

      // A name at the end is stripped bare and leaves its separator behind: "D، C" with city C
      // gives "D، ", which is trimmed here to "D".
      if (this.mainAddress.endsWith("، ")) {
        mainAddress = mainAddress.substring(0, mainAddress.length() - 2);
      }
    }

    this.favorite = favorite;
  }

  /**
   * The name is tried with its "، " separator first so the separator goes with it, and bare only
   * when that found nothing. The name is matched as plain text.
   */
  private static String strip(String address, String name) {
    String rest = address.replaceFirst(Pattern.quote(name + "، "), "");
    return rest.equals(address) ? address.replaceFirst(Pattern.quote(name), "") : rest;
  }

  /**
   * Has no location, so isOffline is false and mainAddress stays null.
   */
  private Place(String placeId, String description) {
    this.placeId = placeId;
    this.description = description;
  }

  public static IPlace create(ILocation location, boolean favorite) {
    return new Place(location, favorite);
  }

  public static IPlace create(String placeId, String description) {
    return new Place(placeId, description);
  }

  /**
   * Reorders country, province and city into the constructor's order, and builds the location with
   * 0 as the third argument, where Track and View pass a bearing.
   */
  public static IPlace create(String address, String countryName,
                              String provinceName, String cityName,
                              double latitude, double longitude, boolean favorite) {
    ILocation location = LogicLocation.create(latitude, longitude, 0);
    return new Place(location, address, provinceName, cityName, countryName, favorite);
  }

  @Override
  public String getCity() {
    return city;
  }

  @Override
  public String getCountry() {
    return country;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public ILocation getLocation() {
    return location;
  }

  @Override
  public String getMainAddress() {
    return mainAddress;
  }

  @Override
  public String getPlaceId() {
    return placeId;
  }

  @Override
  public String getProvince() {
    return province;
  }

  @Override
  public boolean isFavorite() {
    return favorite;
  }

  @Override
  public boolean isOffline() {
    return location != null && description != null;
  }

  @Override
  public void setCity(String city) {
    this.city = city;
  }

  @Override
  public void setCountry(String country) {
    this.country = country;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public void setLocation(ILocation location) {
    this.location = location;
  }

  public void setPlaceId(String placeId) {
    this.placeId = placeId;
  }

  @Override
  public void setProvince(String province) {
    this.province = province;
  }

  @Override
  public String toString() {
    return description;
  }
}
