package com.solsalor.a.c.layout.panel;

/**
 * Notified of a panel state changes, depending on
 * what the {@link SlidingPanel} instance is subscribed to.
 */
public interface StateListener {

    /**
     * Notifies subscribers that the panel changed its internal state.
     *
     * @param state The new state of the panel after this notification.
     */
    void onStateChanged(PanelState state);
}
