/*
 * An edit field whose typeface is taken from the customFont attribute of the TextViewPlusFont
 * styleable during construction. After the superclass constructor, applyCustomFont reads the font
 * name, substitutes iran_sans.ttf when it is null or blank, puts fonts/ in front and applies the
 * typeface that FontLoader.load gives back.
 */
package com.utility.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.app.resources.AppResources;

public class EditTextWithFont extends EditText {

    public EditTextWithFont(Context context) {
        super(context);
        applyCustomFont(context, null, 0);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs, 0);
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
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

            // Whitespace-only names are treated like a missing attribute; other names are used
            // without trimming.
            if(customFont==null || customFont.trim().equals("")) {
                customFont = "iran_sans.ttf";
            }

            // For example, arial.ttf becomes fonts/arial.ttf, a path inside the app's assets.
            customFont = "fonts/"+customFont;

            Typeface customFontFace = FontLoader.load(context, customFont);
            setTypeface(customFontFace);
        }
        finally {
            // The finally block releases the TypedArray even when FontLoader.load throws.
            styledAttrs.recycle();
        }
    }
}
