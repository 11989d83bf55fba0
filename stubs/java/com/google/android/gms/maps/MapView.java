// Stand-in for com.google.android.gms.maps.MapView (Google Play services maps): a plain view that holds a
// stand-in GoogleMap, hands it over once created, and passes its taps and long presses on to it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;
    private final GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (map != null) map.touch(new Point((int) e.getX(), (int) e.getY()), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map != null) map.touch(new Point((int) e.getX(), (int) e.getY()), true);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * The map is read when the posted task runs, so onCreate must come first or the callback gets
     * null; Play services never hands over null.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
