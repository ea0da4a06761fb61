/*
 * Adds a full-screen scrim to an activity's content view and fades its background from transparent
 * to half-opaque black. The tag set on the overlay is the marker that stops showOverlay from
 * adding a second one. showOverlay is synchronized on the class.
 */
package com.solsalor.a.c.layout.panel;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Utility class for handling the visibility of the semi-transparent overlay.
 */
public class OverlayManager {

    public static final String OVERLAY_TAG = "OverlayManager.overlay";

    private static final int FADE_DURATION = 200;

    private static final int SCRIM_COLOR = Color.argb(128,  0,  0,  0);

    /**
     * Shows overlay on the activity's content view if not already shown.
     *
     * @param activity Where the overlay should be shown on.
     */
    public static synchronized void showOverlay(Activity activity) {
        ViewGroup parent = activity.findViewById(android.R.id.content);

        // The tag lookup makes a repeated call do nothing while an overlay is still attached.
        if (parent.findViewWithTag(OverlayManager.OVERLAY_TAG) == null) {
            FrameLayout overlay = OverlayManager.createOverlay(activity);
            parent.addView(overlay);
            OverlayManager.fadeIn(overlay);
        }
    }

    private static void fadeIn(FrameLayout overlay) {
        // Animates backgroundColor from 0, fully transparent, to the scrim colour. The ARGB
        // evaluator blends each channel separately instead of the packed int.
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(
            overlay, "backgroundColor", 0, SCRIM_COLOR);

        colorAnimator.setDuration(FADE_DURATION);
        colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.start();
    }

    private static FrameLayout createOverlay(Activity activity) {
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
        // Because the overlay is clickable, it takes touches, and views beneath it do not get
        // them.
        overlay.setClickable(true);
        overlay.setTag(OverlayManager.OVERLAY_TAG);

        return overlay;
    }
}
