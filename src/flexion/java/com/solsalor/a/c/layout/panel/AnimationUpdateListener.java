/*
 * Passes each frame of a height animation to SlidingPanel.applyHeight, so the panel's position
 * follows the animated value.
 */
package com.solsalor.a.c.layout.panel;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SlidingPanel panel;

    AnimationUpdateListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator value) {
        // The cast assumes an animator built with ofInt.
        int height = (Integer) value.getAnimatedValue();
        this.panel.applyHeight(height);
    }
}
