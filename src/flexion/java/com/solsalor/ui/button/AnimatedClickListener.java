/*
 * Holds a click back until a press animation has played: onClick runs a 0-to-1 ValueAnimator whose
 * frames feed the button's background drawable, and ClickAnimatorListener then posts the delegate
 * call on a main-thread handler after the delay. The running flag, shared with
 * ClickAnimatorListener, drops further clicks until that call or a cancel clears it.
 */
package com.solsalor.ui.button;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.concurrent.atomic.AtomicBoolean;

class AnimatedClickListener implements View.OnClickListener {
    final Handler handler;
    final View.OnClickListener delegate;
    /**
     * Set when an animation starts; cleared by the delegated click, by a cancel, or by detach.
     */
    AtomicBoolean running = new AtomicBoolean(false);
    final long delay;
    private final long duration;

    public AnimatedClickListener(long duration, long delay, View.OnClickListener delegate) {
        this.handler = new Handler(Looper.getMainLooper());
        this.delegate = delegate;
        this.duration = duration;
        this.delay = delay;

    }

    private static void updateProgress(RadiantButton button, ValueAnimator animation) {
        if (button.getRadiantButtonBackground() != null) {
            float animationProgress = (float) animation.getAnimatedValue();
            button.getRadiantButtonBackground().setAnimationProgress(animationProgress);
            button.invalidate();
        }
    }

    public void detach() {
        // Passing null removes every pending post on this handler, including a delayed click that
        // has not run yet.
        this.handler.removeCallbacksAndMessages(null);
        this.running.set(false);
    }

    @Override
    public void onClick(View v) {
        // Only RadiantButton views are animated; any other view returns without calling the
        // delegate.
        if (!(v instanceof RadiantButton)) {
            return;
        }
        if (!this.running.get()) {
            this.running.set(true);
            final RadiantButton button = (RadiantButton) v;

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(this.duration);
            valueAnimator.addUpdateListener(updatedAnimation -> {
                updateProgress(button, updatedAnimation);

            });

            valueAnimator.addListener(new ClickAnimatorListener(AnimatedClickListener.this, button, v));

            valueAnimator.start();
        }
    }
}
