/*
 * Collects colors, stroke width, ratio and insets through chained setters that each return the
 * same builder, then passes them to a ShapeParams constructor in build. Unset fields keep Java
 * defaults: zero for numbers and null for insets. Setters may be called in any order and any
 * number of times, and the last value wins.
 */
package com.solsalor.ui.shape;

import com.solsalor.ui.layout.Insets;

public final class ShapeParamsBuilder {

    private int primaryColor;
    private int secondaryColor;
    private int strokeWidth;
    private float ratio;
    private Insets insets;

    public final ShapeParams build() {
        return new ShapeParams(primaryColor, secondaryColor, strokeWidth, ratio, insets);
    }

    public final ShapeParamsBuilder setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public final ShapeParamsBuilder setInsets(Insets insets) {
        this.insets = insets;
        return this;
    }

    public final ShapeParamsBuilder setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public final ShapeParamsBuilder setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        return this;
    }

    public final ShapeParamsBuilder setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

}
