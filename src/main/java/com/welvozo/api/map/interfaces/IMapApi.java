/*
 * Place details arrive through a callback, while a search near a location within a distance
 * returns its list directly.
 */
package com.welvozo.api.map.interfaces;

import com.welvozo.api.map.callbacks.IPlaceCallback;

import java.util.List;

public interface IMapApi {
  void getPlaceDetails(IPlace place, IPlaceCallback callback);
  List<IPlace> search(String address, ILocation location, float distance);
}
