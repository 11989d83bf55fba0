package com.selnorex.view.responsive_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.app.resources.AppResources.Styleable;

import java.util.HashMap;

/**
 * An {@link android.widget.AutoCompleteTextView} that is responsive to different screen sizes.
 */
public class ResponsiveAutoComplete extends AutoCompleteTextView {

    /**
     * this contains all margin and dimensions.
     */
    LayoutHelper layoutHelper;


    /**
     * Creates the view and reads its XML attributes.
     *
     * @param context context
     * @param attrs   attributes
     */
    public ResponsiveAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, so layoutHelper is set before any measure pass
        // reads it.
        readAttributes(context, attrs);
    }

    /**
     * Creates the view and reads its XML attributes.
     *
     * @param context  context
     * @param attrs    attributes
     * @param defStyle defStyle
     */
    public ResponsiveAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Applies the stored responsive layout values to this view.
     */
    private void applyResponsiveLayout() {
        ResponsiveHelper.apply(this, this.layoutHelper);
    }

    /**
     * Sets the typeface from the custom font family attribute,
     * falling back to iran_sans when it cannot be loaded.
     *
     * @param context Context
     * @param a       styled attributes
     */
    private void applyCustomFont(Context context, TypedArray a) {
        String customFont = a.getString(Styleable.ResponsiveAutoComplete_custom_font_family);
        // In the layout editor no typeface is set, so the view keeps its default font there.
        if (!isInEditMode()) {
            try {
                // The attribute value is concatenated as is, so a missing attribute gives
                // "fonts/null.ttf"; any failure to load falls through to the fallback.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".ttf");
                setTypeface(tf);
            } catch (Exception e) {
                // A failure while loading the fallback is not caught and leaves the constructor.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans.ttf");
                setTypeface(tf);
            }
        }
    }


    /**
     * Reads the attributes from XML and stores them in
     * {@link com.selnorex.view.responsive_ui.LayoutHelper}
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleable.ResponsiveAutoComplete,
                0, 0);

        try {
            applyCustomFont(context, a);
            // Six values per orientation, landscape and portrait, each key paired with its
            // styleable index.
            HashMap<String, Integer> ids = new HashMap<String, Integer>();
            ids.put("heightPercentageLand", Styleable.ResponsiveAutoComplete_height_percentage_land);
            ids.put("widthPercentageLand", Styleable.ResponsiveAutoComplete_width_percentage_land);
            ids.put("topMarginPercentageLand", Styleable.ResponsiveAutoComplete_top_margin_percentage_land);
            ids.put("bottomMarginPercentageLand", Styleable.ResponsiveAutoComplete_bottom_margin_percentage_land);
            ids.put("leftMarginPercentageLand", Styleable.ResponsiveAutoComplete_left_margin_percentage_land);
            ids.put("rightMarginPercentageLand", Styleable.ResponsiveAutoComplete_right_margin_percentage_land);
            ids.put("heightPercentagePort", Styleable.ResponsiveAutoComplete_height_percentage_port);
            ids.put("widthPercentagePort", Styleable.ResponsiveAutoComplete_width_percentage_port);
            ids.put("topMarginPercentagePort", Styleable.ResponsiveAutoComplete_top_margin_percentage_port);
            ids.put("bottomMarginPercentagePort", Styleable.ResponsiveAutoComplete_bottom_margin_percentage_port);
            ids.put("leftMarginPercentagePort", Styleable.ResponsiveAutoComplete_left_margin_percentage_port);
            ids.put("rightMarginPercentagePort", Styleable.ResponsiveAutoComplete_right_margin_percentage_port);
            this.layoutHelper = ResponsiveHelper.createLayoutHelper(context, a, ids);
        } finally {
            // Recycled in finally so the TypedArray is released even when font loading or helper
            // creation throws; it must not be read after this.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, and the responsive layout is then applied on every
        // measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // process my responsive layout
        applyResponsiveLayout();
    }
}
