package com.selnorex.view.responsive_ui;

/**
 * Size and margin percentages of the screen, one set per orientation; a negative value means unset.
 */
public class LayoutHelper {
    float heightPercentageLand, widthPercentageLand;
    float topMarginPercentageLand, bottomMarginPercentageLand, leftMarginPercentageLand, rightMarginPercentageLand;
    float heightPercentagePort, widthPercentagePort;
    float topMarginPercentagePort, bottomMarginPercentagePort, leftMarginPercentagePort, rightMarginPercentagePort;
}
