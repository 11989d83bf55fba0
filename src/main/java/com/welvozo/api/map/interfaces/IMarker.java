/*
 * Describes a map marker: a location, an optional bitmap and text, a free tag, and a type whose
 * values mix roles such as Cab and Source with plain colors.
 */
package com.welvozo.api.map.interfaces;

import android.graphics.Bitmap;

public interface IMarker {
  enum MarkerType {
    Cab,
    Passenger,
    Tooltip,
    Source,
    Destination,
    Default,
    Azure,
    Blue,
    Cyan,
    Green,
    Magenta,
    Orange,
    Red,
    Rose,
    Violet,
    Yellow,
  }

  Bitmap getBitmap();
  ILocation getLocation();
  MarkerType getMarkerType();
  void setBitmap(Bitmap bitmap);
  void setLocation(ILocation location);
  void setTag(Object tag);
  Object getTag();
  void setText(String text);
  String getText();
}
