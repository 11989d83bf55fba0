/*
 * Starts and returns an ObjectAnimator for a named view property, with a given duration and easing
 * curve. The name "scale" animates scaleX and scaleY together.
 */
package com.selnorex.effects;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Property animations by name; "scale" drives scaleX and scaleY together.
 */
public class Animations {

    public static ObjectAnimator animate(View view, String property, long duration, Easing easing, float... values) {
        ObjectAnimator animator;
        // For "scale", both axes get the same values. For example, values 0.5f and 1f grow the
        // view from half size to full size evenly.
        if ("scale".equals(property)) {
            animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", values),
                    PropertyValuesHolder.ofFloat("scaleY", values));
        } else {
            // Any other name goes through ObjectAnimator's setter lookup, so "alpha" drives
            // setAlpha.
            animator = ObjectAnimator.ofFloat(view, property, values);
        }
        animator.setDuration(duration);
        animator.setInterpolator(easing);
        // The animator is started here. The returned object lets the caller cancel it or add
        // listeners while it runs.
        animator.start();
        return animator;
    }
}
