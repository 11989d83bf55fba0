/*
 * Receives one IPlace, the callback type that IMapApi.getPlaceDetails takes.
 */
package com.welvozo.api.map.callbacks;

import com.welvozo.api.map.interfaces.IPlace;

public interface IPlaceCallback {
  void onPlace(IPlace place);
}
