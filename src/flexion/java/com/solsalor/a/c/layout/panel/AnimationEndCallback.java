/*
 * Turns the end of an animation into a call to a Runnable, so SlidingPanel can run a follow-up
 * step once a height animation finishes.
 */
package com.solsalor.a.c.layout.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndCallback extends AnimatorListenerAdapter {

    final SlidingPanel panel;
    final Runnable action;

    AnimationEndCallback(SlidingPanel panel, Runnable action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.action.run();
    }
}
