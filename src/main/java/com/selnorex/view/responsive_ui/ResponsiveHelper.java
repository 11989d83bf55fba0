/*
 * Turns percentage attributes into pixel sizes and margins for a view. createLayoutHelper reads
 * twelve floats from a TypedArray into a LayoutHelper. apply picks the landscape or portrait set
 * from the current orientation and scales each value against the display size. It writes to the
 * view's layout params only when something changes.
 */
package com.selnorex.view.responsive_ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Reads percentage attributes and applies them to a view's layout params as parts of the screen.
 */
public class ResponsiveHelper {

    /**
     * Every one of the twelve keys must be present in ids. A missing key gives null, and unboxing
     * that null throws a NullPointerException. The default of -1 marks an attribute the XML left
     * out.
     */
    public static LayoutHelper createLayoutHelper(Context context, TypedArray a, HashMap<String, Integer> ids) {
        LayoutHelper h = new LayoutHelper();
        h.heightPercentageLand = a.getFloat(ids.get("heightPercentageLand"), -1);
        h.widthPercentageLand = a.getFloat(ids.get("widthPercentageLand"), -1);
        h.topMarginPercentageLand = a.getFloat(ids.get("topMarginPercentageLand"), -1);
        h.bottomMarginPercentageLand = a.getFloat(ids.get("bottomMarginPercentageLand"), -1);
        h.leftMarginPercentageLand = a.getFloat(ids.get("leftMarginPercentageLand"), -1);
        h.rightMarginPercentageLand = a.getFloat(ids.get("rightMarginPercentageLand"), -1);
        h.heightPercentagePort = a.getFloat(ids.get("heightPercentagePort"), -1);
        h.widthPercentagePort = a.getFloat(ids.get("widthPercentagePort"), -1);
        h.topMarginPercentagePort = a.getFloat(ids.get("topMarginPercentagePort"), -1);
        h.bottomMarginPercentagePort = a.getFloat(ids.get("bottomMarginPercentagePort"), -1);
        h.leftMarginPercentagePort = a.getFloat(ids.get("leftMarginPercentagePort"), -1);
        h.rightMarginPercentagePort = a.getFloat(ids.get("rightMarginPercentagePort"), -1);
        return h;
    }

    /**
     * Changes the layout params only when a value differs, so a measure pass does not request
     * another layout forever.
     */
    public static void apply(View view, LayoutHelper h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If there are no params yet, for example before the view is attached to a parent, nothing
        // happens.
        if (h == null || params == null) {
            return;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Only the set for the current orientation is used. After rotation, a later call switches
        // to the other set.
        boolean land = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Sizes are scaled against the whole display, not against the parent view.
        int screenWidth = metrics.widthPixels, screenHeight = metrics.heightPixels;
        boolean changed = false;
        // For example, a portrait width of 50 on a 1080-pixel-wide screen gives 540. An unset
        // value of -1 keeps params.width as it is.
        int width = percent(land ? h.widthPercentageLand : h.widthPercentagePort, screenWidth, params.width);
        int height = percent(land ? h.heightPercentageLand : h.heightPercentagePort, screenHeight, params.height);
        if (width != params.width || height != params.height) {
            params.width = width;
            params.height = height;
            changed = true;
        }
        // Margins apply only when the parent's params support them. Otherwise the margin
        // percentages are ignored.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            int left = percent(land ? h.leftMarginPercentageLand : h.leftMarginPercentagePort, screenWidth, m.leftMargin);
            int top = percent(land ? h.topMarginPercentageLand : h.topMarginPercentagePort, screenHeight, m.topMargin);
            int right = percent(land ? h.rightMarginPercentageLand : h.rightMarginPercentagePort, screenWidth, m.rightMargin);
            int bottom = percent(land ? h.bottomMarginPercentageLand : h.bottomMarginPercentagePort, screenHeight, m.bottomMargin);
            if (left != m.leftMargin || top != m.topMargin || right != m.rightMargin || bottom != m.bottomMargin) {
                m.setMargins(left, top, right, bottom);
                changed = true;
            }
        }
        if (changed) {
            view.setLayoutParams(params);
        }
    }

    private static int percent(float percentage, int size, int current) {
        // The result truncates toward zero: 33.3 percent of 1920 is 639.36, which becomes 639. A
        // percentage of 0 gives 0, while any negative value keeps the current size.
        return percentage < 0 ? current : (int) (size * percentage / 100f);
    }
}
