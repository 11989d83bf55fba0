/*
 * An auto-complete text field that sets its typeface from the customFont attribute of the
 * TextViewPlusFont styleable as soon as it is built. Each constructor calls the superclass first
 * and then applyCustomFont. That method reads the attribute, falls back to iran_sans.ttf when it
 * is missing or blank, adds the fonts/ prefix and passes the resulting path to FontLoader.load.
 */
package com.utility.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.app.resources.AppResources;

public class AutoCompleteTextViewWithFont extends AutoCompleteTextView {

    public AutoCompleteTextViewWithFont(Context context) {
        super(context);
        applyCustomFont(context, null, 0);
    }

    public AutoCompleteTextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs, 0);
    }

    public AutoCompleteTextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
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

            // A name made only of whitespace also falls back to the default, while a non-blank
            // name is used untrimmed.
            if(customFont==null || customFont.trim().equals("")) {
                customFont = "iran_sans.ttf";
            }

            customFont = "fonts/"+customFont;

            Typeface customFontFace = FontLoader.load(context, customFont);
            setTypeface(customFontFace);
        }
        finally {
            // Recycling in finally returns the TypedArray even when loading or setting the font
            // throws.
            styledAttrs.recycle();
        }
    }
}
