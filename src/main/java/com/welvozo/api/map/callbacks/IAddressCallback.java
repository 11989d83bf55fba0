/*
 * Receives an address that has been looked up, as an IPlace.
 */
package com.welvozo.api.map.callbacks;

import com.welvozo.api.map.interfaces.IPlace;

public interface IAddressCallback {
  void onAddress(IPlace address);
}
