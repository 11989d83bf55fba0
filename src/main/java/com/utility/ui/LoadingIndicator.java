/*
 * Drives a loading display made of four views: an endlessly rotating spinner, a content view that
 * can be scaled, a second view shown together with the content, and a text label whose colour
 * switches between black and white. reset, which also runs from the constructor, hides everything,
 * restores scale 1.0 and turns the text black. startSpin shows and rotates the spinner,
 * animateScale grows the content view, and showContent stops the spin and reveals the content with
 * white text.
 */
package com.utility.ui;

import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import android.animation.ValueAnimator;

public class LoadingIndicator {

    TextView textView;
    View spinnerView;
    View contentView;
    View otherView;

    ValueAnimator scaleAnimator;

    /**
     * A single animator is reused by every startSpin call; showContent cancels it.
     */
    final ValueAnimator spinAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);

    /**
     * All four views must be non-null here, because reset touches them immediately.
     */
    public LoadingIndicator(TextView textView, View spinnerView, View contentView, View otherView) {
        this.textView = textView;
        this.spinnerView = spinnerView;
        this.contentView = contentView;
        this.otherView = otherView;

        reset();
    }

    // Maps value from the range [start1, end1] onto [start2, end2].
    private float interpolate(float start1, float end1, float start2, float end2, float value) {
        // In animateScale, a value of 5.5 in [1, 10] gives 4.5 * 1 / 9 + 1 = 1.5. Values outside
        // the range extrapolate, so 19 gives 3.0.
        return ((value - start1) * (end2 - start2) / (end1 - start1) + start2);
    }

    public void showContent() {
        spinAnimator.cancel();

        contentView.setVisibility(View.VISIBLE);
        otherView.setVisibility(View.VISIBLE);
        textView.setTextColor(Color.WHITE);
        spinnerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call animates from scale 1.0, not from the current scale, to the mapped target over 200
     * ms.
     */
    public void animateScale(final float value) {

        // A scale still running from an earlier call stops, so only the new one drives the view.
        if(scaleAnimator!=null)
            scaleAnimator.cancel();

        scaleAnimator = ValueAnimator.ofFloat(
                1.0f,
                interpolate(1.0f, 10.0f,
                        1.0f, 2.0f, value));

        scaleAnimator.setDuration(200L);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();

                contentView.setScaleX(value);
                contentView.setScaleY(value);
            }
        });

        scaleAnimator.setInterpolator(new LinearInterpolator());

        if(!scaleAnimator.isRunning()) {
            scaleAnimator.start();
        }
    }

    public void startSpin() {

        spinnerView.setVisibility(View.VISIBLE);
        // 360 degrees in 3600 ms is one full turn every 3.6 seconds, or 0.1 degree per
        // millisecond.
        spinAnimator.setDuration(3600L);

        // The animator is shared by every call, so an earlier call's listener is dropped first.
        spinAnimator.removeAllUpdateListeners();
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();

                spinnerView.setRotation(value);

            }
        });

        spinAnimator.setInterpolator(new LinearInterpolator());
        // repeat forever, restarting from the beginning each time
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.start();
    }

    public void reset() {

        if(scaleAnimator!=null)
            scaleAnimator.cancel();

        contentView.setScaleX(1.0f);
        contentView.setScaleY(1.0f);
        contentView.setVisibility(View.INVISIBLE);
        otherView.setVisibility(View.INVISIBLE);
        spinnerView.setVisibility(View.INVISIBLE);
        textView.setTextColor(Color.BLACK);
    }
}
