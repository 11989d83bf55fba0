/*
 * Holds one map marker. The location and type are set when the static create factory builds it.
 * Bitmap, tag and text stay null until their setters are called. The location can be replaced
 * later, but the type cannot, since no setter exists for it.
 */
package com.welvozo.api.map.base;

import android.graphics.Bitmap;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IMarker;

/**
 * A marker of a given type at a location. The tag links it to what the renderer drew.
 */
public class Marker implements IMarker {
  private ILocation location;
  private MarkerType markerType;
  private Bitmap bitmap;
  private Object tag;
  private String text;

  /**
   * Private, so create is the only way to build a marker, and callers get it as the IMarker
   * interface.
   */
  private Marker(ILocation location, MarkerType markerType) {
    this.location = location;
    this.markerType = markerType;
  }

  public static IMarker create(ILocation location, MarkerType markerType) {
    return new Marker(location, markerType);
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public ILocation getLocation() {
    return location;
  }

  @Override
  public MarkerType getMarkerType() {
    return markerType;
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public void setLocation(ILocation location) {
    this.location = location;
  }

  @Override
  public void setTag(Object tag) {
    this.tag = tag;
  }

  @Override
  public Object getTag() {
    return tag;
  }

  @Override
  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getText() {
    return text;
  }
}
