/*
 * Supplies the app's default typeface through the TypefaceSource interface. The constructor loads
 * five fonts from the fonts/ assets folder up front, and getTypeface returns the iran_sans one
 * every time.
 */
package com.utility.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.welvozo.core.interfaces.TypefaceSource;

public class FontProvider implements TypefaceSource {

    private Typeface fontAwesome;
    private Typeface royaBold;

    private Typeface iranSans;
    private Typeface nazanin;
    private Typeface arial;

    /**
     * Every instance reads all five asset files, so each construction costs five font loads;
     * appContext must give access to the app's assets.
     */
    public FontProvider(Context appContext) {
        fontAwesome = Typeface.createFromAsset(appContext.getAssets(), "fonts/fontawesome.ttf");
        royaBold = Typeface.createFromAsset(appContext.getAssets(), "fonts/roya_bold.ttf");

        iranSans = Typeface.createFromAsset(appContext.getAssets(), "fonts/iran_sans.ttf");
        nazanin = Typeface.createFromAsset(appContext.getAssets(), "fonts/nazanin.ttf");
        arial = Typeface.createFromAsset(appContext.getAssets(), "fonts/arial.ttf");
    }

    /**
     * Hands back the interface type, so callers depend only on getTypeface.
     */
    public static TypefaceSource create (Context appContext) {
        return new FontProvider(appContext);
    }

    @Override
    public Typeface getTypeface() {
        return iranSans;
    }
}
