package com.solsalor.a.c.layout;

import android.view.View;

/**
 * Requests insets when the {@link android.view.ViewGroup}
 * is attached to the {@link android.view.Window}.
 */
final class InsetsRequester implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        // Removes itself first, so insets are requested once, on the first attach only.
        view.removeOnAttachStateChangeListener(this);
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // NO-OP
    }
}
