/*
 * Press animation styles that RadiantBackgroundDrawable draws; NONE turns click wrapping off.
 */
package com.solsalor.ui.button;

/**
 * Modes available for border animations.
 */
public enum RippleMode {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT, RIPPLE, INVERTED_RIPPLE, NONE;

    public static RippleMode fromName(String name) {
        return valueOf(RippleMode.class, name);
    }

    public static RippleMode[] getAll() {
        return values().clone();
    }
}
