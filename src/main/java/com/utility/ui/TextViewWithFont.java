/*
 * A text view whose typeface comes from the customFont attribute of the TextViewPlusFont
 * styleable. Each constructor runs the superclass constructor and then applyCustomFont. That
 * method reads the name, replaces a null or blank one with iran_sans.ttf, prefixes fonts/ and sets
 * the typeface returned by FontLoader.load.
 */
package com.utility.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.resources.AppResources;

public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context) {
        super(context);
        applyCustomFont(context, null, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs, defStyleAttr);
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

            // Names made only of whitespace take the default as well; any other name is used
            // untrimmed.
            if(customFont==null || customFont.trim().equals("")) {
                customFont = "iran_sans.ttf";
            }

            // For example, roya_bold.ttf becomes the asset path fonts/roya_bold.ttf.
            customFont = "fonts/"+customFont;

            Typeface customFontFace = FontLoader.load(context, customFont);
            setTypeface(customFontFace);
        }
        finally {
            // The finally block recycles the TypedArray whether or not the font loads.
            styledAttrs.recycle();
        }
    }
}
