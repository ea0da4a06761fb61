/*
 * Finishes the press animation started by AnimatedClickListener: on end it posts, after the
 * owner's delay, a step that resets the drawn progress, calls the owner's delegate with the
 * clicked view and then clears the owner's running flag.
 */
package com.solsalor.ui.button;

import android.animation.Animator;
import android.view.View;

class ClickAnimatorListener implements Animator.AnimatorListener {
    final AnimatedClickListener owner;
    final RadiantButton button;
    final View view;

    ClickAnimatorListener(AnimatedClickListener owner, final RadiantButton button, final View view) {
        this.owner = owner;
        this.button = button;
        this.view = view;
    }

    private void resetProgress(RadiantButton button) {
        if (button.getRadiantButtonBackground() != null) {
            button.getRadiantButtonBackground().setAnimationProgress(0.0f);
        }
    }

    private void performClick(final RadiantButton button, final View view) {
        resetAndInvalidate(button);
        this.owner.delegate.onClick(view);
        this.owner.running.set(false);

    }

    private void resetAndInvalidate(RadiantButton button) {
        resetProgress(button);
        button.invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        resetProgress(this.button);
        this.owner.running.set(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        this.owner.handler.postDelayed(() -> {
            performClick(this.button, this.view);
        }, this.owner.delay);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Zeroes any progress left from an earlier run before the first frame.
        resetProgress(this.button);
    }
}
