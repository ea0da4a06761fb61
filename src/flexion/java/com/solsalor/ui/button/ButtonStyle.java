/*
 * Immutable set of colours, sizes and animation timings read by RadiantButton, ButtonContainer and
 * RadiantBackgroundDrawable. The constructor is package-private, so code outside this package
 * builds one through ButtonStyleBuilder.
 */
package com.solsalor.ui.button;

import android.graphics.Typeface;

/**
 * The visual appearance of the radiant button.
 */
public class ButtonStyle {
    /**
     * Colours are packed ARGB ints, as passed to Paint.setColor and setTextColor.
     */
    private final int enabledFillColor;
    private final int disabledFillColor;
    private final int textColor;
    private final int disabledTextColor;
    private final Typeface typeface;
    private final int enabledStrokeColor;
    private final int disabledStrokeColor;
    /**
     * Used as the stroke width in pixels and as the inset of the drawn shape from every edge of
     * the bounds.
     */
    private final int strokeWidth;
    /**
     * Multiplied by the display's scaledDensity before it is applied as pixels, so it follows the
     * user's font size setting.
     */
    private final int textSize;
    private final int padding;
    /**
     * NONE leaves click listeners unwrapped, with no animation or delay; the other modes choose
     * how draw renders progress.
     */
    private final RippleMode rippleMode;
    /**
     * When true, the ripple paint gets an inner blur mask sized from the bounds.
     */
    private final boolean pressable;
    private final boolean allCaps;

    /**
     * Milliseconds the press animation runs.
     */
    private final int animationDuration;
    /**
     * Milliseconds between the end of the animation and the delegated click.
     */
    private final int clickDelay;

    ButtonStyle(int enabledFillColor, int disabledFillColor, int textColor, int disabledTextColor, Typeface typeface, int enabledStrokeColor,
            int disabledStrokeColor, int strokeWidth, int textSize, RippleMode rippleMode, int padding, int animationDuration, int clickDelay,
            boolean pressable, boolean allCaps) {
        this.enabledFillColor = enabledFillColor;
        this.disabledFillColor = disabledFillColor;
        this.textColor = textColor;
        this.disabledTextColor = disabledTextColor;
        this.typeface = typeface;
        this.enabledStrokeColor = enabledStrokeColor;
        this.disabledStrokeColor = disabledStrokeColor;
        this.strokeWidth = strokeWidth;
        this.textSize = textSize;
        this.rippleMode = rippleMode;
        this.padding = padding;
        this.animationDuration = animationDuration;
        this.clickDelay = clickDelay;
        this.pressable = pressable;
        this.allCaps = allCaps;
    }

    public boolean isPressable() {
        return this.pressable;
    }

    public int getDisabledStrokeColor() {
        return disabledStrokeColor;
    }

    public int getPadding() {
        return padding;
    }

    public int getEnabledFillColor() {
        return enabledFillColor;
    }

    public int getDisabledFillColor() {
        return disabledFillColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDisabledTextColor() {
        return disabledTextColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getEnabledStrokeColor() {
        return enabledStrokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public RippleMode getRippleMode() {
        return rippleMode;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getClickDelay() {
        return this.clickDelay;
    }

    public boolean isAllCaps() {
        return allCaps;
    }
}
