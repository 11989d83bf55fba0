/*
 * Notified with an IPlace when an address changes.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.IPlace;

public interface IAddressChangeHandler {
  void onAddressChange(IPlace address);
}
