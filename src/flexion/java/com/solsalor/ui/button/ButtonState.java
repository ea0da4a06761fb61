/*
 * States that choose which paints RadiantBackgroundDrawable draws with.
 */
package com.solsalor.ui.button;

public enum ButtonState {
    ENABLED, DISABLED, SELECTED, NOT_SELECTED;

    public static ButtonState fromName(String name) {
        // An unknown name throws IllegalArgumentException.
        return valueOf(ButtonState.class, name);
    }

    public static ButtonState[] getAll() {
        return values().clone();
    }
}
