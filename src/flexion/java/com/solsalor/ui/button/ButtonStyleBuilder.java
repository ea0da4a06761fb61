/*
 * Collects style values through chained setters and copies them into a new ButtonStyle on each
 * build call, so later setter calls do not change styles already built and one builder can yield
 * several variants.
 */
package com.solsalor.ui.button;

import android.graphics.Typeface;

public class ButtonStyleBuilder {
    /**
     * Colours, stroke width and padding that are never set stay 0, which for a colour is fully
     * transparent, and the typeface stays null.
     */
    private int enabledFillColor;
    private int disabledFillColor;
    private int textColor;
    private int disabledTextColor;
    private Typeface typeface;
    private int enabledStrokeColor;
    private int disabledStrokeColor;
    private int strokeWidth;
    /**
     * Example: at scaledDensity 2.0 the default 100 becomes 200 px of text in RadiantButton.
     */
    private int textSize = 100;
    private int padding;
    /**
     * By default clicks animate with a centred circle for 250 ms, then wait 100 ms, so the
     * listener runs about 350 ms after the tap.
     */
    private RippleMode rippleMode = RippleMode.RIPPLE;
    private int animationDuration = 250;
    private int clickDelay = 100;
    private boolean pressable = false;
    private boolean allCaps = false;

    public ButtonStyleBuilder() {

    }

    public ButtonStyleBuilder setEnabledFillColor(int enabledFillColor) {
        this.enabledFillColor = enabledFillColor;
        return this;
    }

    public ButtonStyleBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ButtonStyleBuilder setRippleMode(RippleMode rippleMode) {
        this.rippleMode = rippleMode;
        return this;
    }

    public ButtonStyleBuilder setPressable(boolean pressable) {
        this.pressable = pressable;
        return this;
    }

    public ButtonStyle build() {
        // Argument order must match the ButtonStyle constructor, which takes rippleMode before
        // padding and the int timings before the two booleans; swapping two int arguments would
        // still compile but assign the wrong values.
        return new ButtonStyle(this.enabledFillColor, this.disabledFillColor, this.textColor, this.disabledTextColor, this.typeface, this.enabledStrokeColor,
                this.disabledStrokeColor, this.strokeWidth, this.textSize, this.rippleMode, this.padding, this.animationDuration, this.clickDelay, this.pressable,
                this.allCaps);
    }

    public ButtonStyleBuilder setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        return this;
    }

    public ButtonStyleBuilder setDisabledFillColor(int disabledFillColor) {
        this.disabledFillColor = disabledFillColor;
        return this;
    }

    public ButtonStyleBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ButtonStyleBuilder setDisabledTextColor(int disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
        return this;
    }

    public ButtonStyleBuilder setEnabledStrokeColor(int enabledStrokeColor) {
        this.enabledStrokeColor = enabledStrokeColor;
        return this;
    }

    public ButtonStyleBuilder setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ButtonStyleBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public ButtonStyleBuilder setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public ButtonStyleBuilder setClickDelay(int clickDelay) {
        this.clickDelay = clickDelay;
        return this;
    }

    public ButtonStyleBuilder setDisabledStrokeColor(int disabledStrokeColor) {
        this.disabledStrokeColor = disabledStrokeColor;
        return this;
    }

    public ButtonStyleBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
