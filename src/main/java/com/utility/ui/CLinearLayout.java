/*
 * A LinearLayout that plays a short press animation when touched and otherwise handles touches as
 * usual.
 */
package com.utility.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selnorex.effects.Animations;
import com.selnorex.effects.Easing;

public class CLinearLayout extends LinearLayout {

    public CLinearLayout(Context context) {
        super(context);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // On the press that starts a gesture, Animations.animate is asked for a 200 ms scale
        // through 1.0, 0.9 and back to 1.0 with cubic ease-out.
        if(ev.getAction()== MotionEvent.ACTION_DOWN) {
            Animations.animate(this, "scale", 200L, Easing.CubicEaseOut, 1.0f, 0.9f, 1.0f);
        }

        // Returning the superclass result keeps click and other touch handling working.
        return super.onTouchEvent(ev);
    }
}
