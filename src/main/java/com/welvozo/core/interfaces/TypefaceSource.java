/*
 * Supplies one Typeface; AppController's getTypefaceSource returns this source.
 */
package com.welvozo.core.interfaces;

import android.graphics.Typeface;

public interface TypefaceSource {
    Typeface getTypeface();
}
