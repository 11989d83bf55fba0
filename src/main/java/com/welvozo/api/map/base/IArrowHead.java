package com.welvozo.api.map.base;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The head image of an arrow and the overlay the renderer drew it as.
 */
public interface IArrowHead {
  BitmapDescriptor getHeadBitmapDescriptor();
  Object getDrawnArrowHead();
  void setDrawnArrowHead(Object drawnArrowHead);
  void remove();
}
