/*
 * Builds a map arrow from a list of route points: the constructor works out the bearing of the
 * last segment and draws a white triangular head image turned to it. The renderer reads the points
 * and the head's bitmap, then stores the overlays it drew through the two tag setters so it can
 * find and remove them later. The head is fixed when the arrow is made.
 */
package com.welvozo.api.map.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;

import com.welvozo.api.map.interfaces.IArrow;
import com.welvozo.api.map.interfaces.ILocation;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * A white arrow along a few route points. Its head sits on the last point, pointing along the last
 * segment.
 */
public class Arrow implements IArrow {
  /**
   * The same list the caller passed, not a copy.
   */
  private List<ILocation> locations;
  /**
   * Opaque to this class; it holds whatever the renderer stored for the drawn line.
   */
  private Object drawnPolylineTag;
  private ArrowHead arrowHead;

  private Arrow(List<ILocation> locations) {
    this.locations = locations;
    // The bearing is taken once here, so setLocations later replaces the points but not the head's
    // direction.
    this.arrowHead = new ArrowHead(headBearing(locations));
  }

  public static Arrow create(List<ILocation> locations) {
    return new Arrow(locations);
  }

  /**
   * With fewer than two points there is no segment, so the bearing is 0 and the head points
   * straight up.
   */
  private static float headBearing(List<ILocation> locations) {
    if (locations.size() < 2) {
      return 0;
    }
    ILocation from = locations.get(locations.size() - 2);
    ILocation to = locations.get(locations.size() - 1);
    float[] results = new float[2];
    // Location.distanceBetween stores the length in results[0] and, since the array has room for
    // two values, the initial bearing in degrees in results[1].
    Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
    return results[1];
  }

  @Override
  public IArrowHead getArrowHead() {
    return arrowHead;
  }

  @Override
  public Object getDrawnPolylineTag() {
    return drawnPolylineTag;
  }

  @Override
  public List<ILocation> getLocations() {
    return locations;
  }

  @Override
  public void setDrawnPolylineTag(Object drawnPolylineTag) {
    this.drawnPolylineTag = drawnPolylineTag;
  }

  /**
   * Swaps the points only; the head image stays as built for the old last segment.
   */
  @Override
  public void setLocations(List<ILocation> locations) {
    this.locations = locations;
  }

  /**
   * A white triangle on a square bitmap, turned to the bearing, since the overlay itself is not
   * turned.
   */
  private static class ArrowHead implements IArrowHead {
    private Bitmap bitmap;
    private Object drawnArrowHead;

    ArrowHead(float bearing) {
      // A 64 by 64 bitmap whose centre is (32, 32).
      bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Rotating the canvas about the centre before drawing turns the triangle as a whole; at
      // bearing 90 the apex (32, 4) moves to (60, 32), pointing right, that is east.
      canvas.rotate(bearing, 32, 32);
      Path path = new Path();
      // The apex sits at the top and the base along y = 60, so at bearing 0 the head points up.
      path.moveTo(32, 4);
      path.lineTo(60, 60);
      path.lineTo(4, 60);
      path.close();
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(Color.WHITE);
      canvas.drawPath(path, paint);
    }

    @Override
    public BitmapDescriptor getHeadBitmapDescriptor() {
      return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public Object getDrawnArrowHead() {
      return drawnArrowHead;
    }

    @Override
    public void setDrawnArrowHead(Object drawnArrowHead) {
      this.drawnArrowHead = drawnArrowHead;
    }

    /**
     * Frees the bitmap's pixels and clears the field, so a second call does nothing.
     */
    @Override
    public void remove() {
      if (bitmap != null) {
        bitmap.recycle();
        bitmap = null;
      }
    }
  }
}
