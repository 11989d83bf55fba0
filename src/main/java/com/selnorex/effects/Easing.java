package com.selnorex.effects;

import android.animation.TimeInterpolator;

/**
 * Easing curves usable as animation interpolators.
 */
public enum Easing implements TimeInterpolator {
    CubicEaseOut;

    @Override
    public float getInterpolation(float t) {
        float f = 1 - t;
        return 1 - f * f * f;
    }
}
