package com.solsalor.a.c.layout;

import android.view.View;

/**
 * Represents the strategy to handle system bar
 * insets on the given {@link View}.
 */
public interface InsetsHandler {

    /**
     * Applies calculated top and bottom insets on the {@link View}
     * using the preferred (i.e. padding, margin) method.
     *
     * @param view The view that should receive the insets.
     * @param top The top inset in pixels.
     * @param bottom The bottom inset in pixels.
     */
    void handleInsets(View view, int top, int bottom);
}
