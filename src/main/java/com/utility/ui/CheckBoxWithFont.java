/*
 * A check box whose label typeface comes from the customFont attribute of the TextViewPlusFont
 * styleable. Each constructor calls the superclass and then applyCustomFont. That method reads the
 * attribute, uses iran_sans.ttf when it is missing or blank, adds the fonts/ prefix and sets the
 * typeface that FontLoader.load returns.
 */
package com.utility.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.app.resources.AppResources;

public class CheckBoxWithFont extends CheckBox {

    public CheckBoxWithFont(Context context) {
        super(context);
        applyCustomFont(context, null, 0);
    }

    public CheckBoxWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs, 0);
    }

    public CheckBoxWithFont(Context context, AttributeSet attrs, int defStyle) {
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

            // A value that is only spaces counts as blank, and a non-blank value is kept
            // untrimmed.
            if(customFont==null || customFont.trim().equals("")) {
                customFont = "iran_sans.ttf";
            }

            // For example, a blank attribute ends up as fonts/iran_sans.ttf.
            customFont = "fonts/"+customFont;

            Typeface customFontFace = FontLoader.load(context, customFont);
            setTypeface(customFontFace);
        }
        finally {
            // Done in finally so the TypedArray is returned even if the font load fails.
            styledAttrs.recycle();
        }
    }
}
