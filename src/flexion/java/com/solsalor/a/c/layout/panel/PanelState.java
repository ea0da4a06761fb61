package com.solsalor.a.c.layout.panel;

/**
 * Represents the state of the sliding panel.
 */
public enum PanelState {

    /**
     * The collapsed state, in which only the collapsed view passed
     * in {@link SlidingPanel#show(android.view.View, android.view.View, float, float)}
     * is visible.
     */
    COLLAPSED,

    /**
     * The expanded state, in which the expanded view passed
     * in {@link SlidingPanel#show(android.view.View, android.view.View, float, float)}
     * is visible.
     */
    EXPANDED;

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null.
     */
    public static PanelState fromName(String state) {
        return Enum.valueOf(PanelState.class, state);
    }

    /**
     * Returns a fresh array each call, so callers can change it without affecting the enum.
     */
    public static PanelState[] copyValues() {
        return (PanelState[]) PanelState.values().clone();
    }
}
