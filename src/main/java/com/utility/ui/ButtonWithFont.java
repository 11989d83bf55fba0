/*
 * A button that takes its typeface from the customFont attribute of the TextViewPlusFont
 * styleable. Every constructor runs the superclass constructor and then applyCustomFont, which
 * turns the font name into a path under fonts/ and sets the typeface that FontLoader.load returns
 * for that path.
 */
package com.utility.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.app.resources.AppResources;

public class ButtonWithFont extends Button {

    public ButtonWithFont(Context context) {
        super(context);
        applyCustomFont(context, null, 0);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs, 0);
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs, defStyle);
    }

    public void applyCustomFont(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs,
                AppResources.styleable.TextViewPlusFont,
                0,
                0);

        try {
            String customFont = styledAttrs.getString(
                    AppResources.styleable.TextViewPlusFont_customFont);

            // Only a missing attribute falls back to the default here; any string the layout
            // supplies is kept as given.
            if(customFont==null) {
                customFont = "iran_sans.ttf";
            }

            // For example, customFont="nazanin.ttf" becomes the asset path fonts/nazanin.ttf.
            customFont = "fonts/"+customFont;

            Typeface customFontFace = FontLoader.load(context, customFont);
            setTypeface(customFontFace);
        }
        finally {
            styledAttrs.recycle();
        }
    }
}
