/*
 * Receives the IMapRenderer of a map that has been initialized.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.IMapRenderer;

public interface IMapInitialize {
  void onMapInitialized(IMapRenderer mapRenderer);
}
