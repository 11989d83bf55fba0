/*
 * Describes a drawn arrow: its head, its points, and a tag of any type linking it to the drawn
 * polyline.
 */
package com.welvozo.api.map.interfaces;

import com.welvozo.api.map.base.IArrowHead;

import java.util.List;

public interface IArrow {
  IArrowHead getArrowHead();
  Object getDrawnPolylineTag();
  List<ILocation> getLocations();
  void setDrawnPolylineTag(Object drawnPolylineTag);
  void setLocations(List<ILocation> locations);
}
