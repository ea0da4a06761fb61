package com.solsalor.a.c.layout;

import android.view.View;

/**
 * Applies insets as padding on the view.
 */
final class PaddingInsetsHandler implements InsetsHandler {

    PaddingInsetsHandler() {
    }

    @Override
    public final void handleInsets(View view, int top, int bottom) {
        // Keeps the existing left and right padding and replaces only top and bottom.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
    }
}
